package com.syvitia.sdk.payment.general_iap;

/**
 * 付款结果码
 */
public interface IGGPayResultCode {

    /**
     * The payment success
     */
    int IGGPaymentPurchaseSuccess = 1;

    /**
     * The failed to pay
     */
    int IGGPaymentPurchaseFailed = -1;

    /**
     * The user cancel pay
     */
    int IGGPaymentPurchaseCancel = 2;


    /**
     * The limitation of payment
     *
     * it include all limitation info
     *
     */
    @Deprecated
    int IGGPaymentErrorPurchaseLimitation = -2;


    /**
     * The limitation of current user
     */
    int IGGPaymentErrorPurchaseLimitationForUser = IGGPayResultCode.IGGPaymentErrorPurchaseLimitation -4;

    /**
     * The limitation of current device
     */
    int IGGPaymentErrorPurchaseLimitationForDevice = IGGPayResultCode.IGGPaymentErrorPurchaseLimitation -6;

    /**
     * limitation of Run out of quota
     */
    int IGGPaymentErrorPurchaseLimitationForRunOutOfQuota = IGGPayResultCode.IGGPaymentErrorPurchaseLimitation -5;


    /**
     * The failed of payment restriction checking
     *
     * exp:like,checking the payment limitation of current user
     */
    int IGGPaymentErrorRestrictionCheckingFailed = IGGPayResultCode.IGGPaymentErrorPurchaseLimitation - 3;


}
