package com.syvitia.sdk.payment.bean;

/**
 * A purchase the store made: the item bought and the store's token for it.
 */
public class IGGPaymentClientPurchase {
    public IGGPaymentClientPurchase(int itemId, String token) {
    }
}
