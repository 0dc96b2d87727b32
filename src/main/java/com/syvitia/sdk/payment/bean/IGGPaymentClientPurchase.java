package com.syvitia.sdk.payment.bean;

/**
 * A purchase the store made: the item bought and the store's token for it.
 */
public class IGGPaymentClientPurchase {
    private final int itemId;
    private final String token;

    public IGGPaymentClientPurchase(int itemId, String token) {
        this.itemId = itemId;
        this.token = token;
    }
}
