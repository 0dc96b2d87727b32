package com.syvitia.sdk.payment.service;

/**
 * Where the payment gateway is with delivering a purchase.
 */
public enum IGGPaymentDeliveryState {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    PENDING_DELIVER, DELIVERED, REQUEST_ACK, PROCESSING
}
