/*
 * Lists the currencies an item is priced in. Each name is the key into an item's price map.
 */
package com.syvitia.sdk.payment.bean;

public class IGGCurrency {
    public enum Currency {
        USD, RMB
    }
}
