package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * A game item sold in the store, as the payment gateway lists it (read with Gson).
 */
public class IGGGameItem implements Serializable {
    /**
     * Gson fills these by field name from the gateway's JSON, so a renamed field loses its value.
     */
    private int id;
    private String title;
    /** 2 is a subscription. */
    private int type;
    private int point;
    private int freePoint;
    private IGGGameItemPurchase purchase;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getPoint() {
        return point;
    }

    public int getFreePoint() {
        return freePoint;
    }

    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
