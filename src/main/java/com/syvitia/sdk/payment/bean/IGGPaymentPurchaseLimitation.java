package com.syvitia.sdk.payment.bean;

/**
 * Why the gateway limits purchases; the values are bit flags.
 */
public enum IGGPaymentPurchaseLimitation {
    /**
     * None is 0 with no flag set; the others can be combined with |, e.g. user and device give 3.
     */
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(2),
    IGGPaymentPurchaseLimitationRunOutOfQuota(4);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
