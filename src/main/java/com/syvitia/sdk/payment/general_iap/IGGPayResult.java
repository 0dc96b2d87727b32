package com.syvitia.sdk.payment.general_iap;

import java.util.Map;

/**
 * Alipay's answer to a payment ("resultStatus" 9000: paid, 8000: awaiting the result).
 */
public class IGGPayResult {
    private final Map<String, String> rawResult;

    public IGGPayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public String getResultStatus() {
        // A null map and a missing key both give null, so check before comparing.
        return rawResult == null ? null : rawResult.get("resultStatus");
    }
}
