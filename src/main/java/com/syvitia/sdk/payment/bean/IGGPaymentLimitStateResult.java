package com.syvitia.sdk.payment.bean;

/**
 * The payment gateway's purchase limit state (read with Gson).
 */
public class IGGPaymentLimitStateResult {
    /**
     * Stays false, and limitation null, when the answer lacks them.
     */
    private boolean limit;
    private IGGPaymentPurchaseLimitation limitation;

    public boolean isLimit() {
        return limit;
    }

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }
}
