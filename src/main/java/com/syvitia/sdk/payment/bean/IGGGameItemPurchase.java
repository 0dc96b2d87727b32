package com.syvitia.sdk.payment.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * How an item is sold: its price in each currency (by currency name), the currency it is shown and paid in (USD
 * unless set), its memo, and the store's own price where the store gave one.
 */
public class IGGGameItemPurchase implements Serializable {
    /**
     * Keyed by currency name, e.g. "USD" or "RMB".
     */
    private HashMap<String, Double> prices;
    private String memo;
    private IGGCurrency.Currency currency = IGGCurrency.Currency.USD;
    private String googlePlayCurrencyPrice;
    private String googlePlayOriginalCurrencyPrice;
    private String googlePlayPriceCurrencyCode;

    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }

    /**
     * The price in the current currency, e.g. "6.00".
     */
    public String getFormattedPrice() {
        // Locale.US keeps "." as the decimal separator on any device; rounded to two places, e.g.
        // 5.999 gives "6.00".
        return String.format(Locale.US, "%.2f", prices.get(currency.name()));
    }

    public String getCurrencyDisplay() {
        return currency.name();
    }

    public double getUSDPrice() {
        // Unboxing a missing USD entry throws NullPointerException, so prices must hold USD.
        return prices.get(IGGCurrency.Currency.USD.name());
    }

    public String getMemo() {
        return memo;
    }

    public String getGooglePlayCurrencyPrice() {
        return googlePlayCurrencyPrice;
    }

    public String getGooglePlayOriginalCurrencyPrice() {
        return googlePlayOriginalCurrencyPrice;
    }

    public String getGooglePlayPriceCurrencyCode() {
        return googlePlayPriceCurrencyCode;
    }

    public void setGooglePlayPrice(String price, String originalPrice, String currencyCode) {
        googlePlayCurrencyPrice = price;
        googlePlayOriginalCurrencyPrice = originalPrice;
        googlePlayPriceCurrencyCode = currencyCode;
    }
}
