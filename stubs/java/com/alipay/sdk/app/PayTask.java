/*
 * Stand-in for the Alipay SDK's PayTask: there is no Alipay app or account here, so every payment answers unpaid
 * (resultStatus 4000, failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String RESULT_STATUS = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Unlike the Alipay SDK, which also returns "result" and "memo", the map holds only
        // resultStatus.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS);
        return result;
    }
}
