package com.syvitia.sdk.payment.general_iap;

/**
 * The outcome of a direct Alipay or WeChat payment, as an {@link IGGPayResultCode}.
 */
public interface IGGGeneralPayResultListener {
    /**
     * The code is a plain int, so compare it with IGGPayResultCode's constants.
     */
    void onFinish(int payResultCode);
}
