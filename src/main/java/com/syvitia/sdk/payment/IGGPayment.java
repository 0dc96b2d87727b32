package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import playstore.PlayStore;

/**
 * Store purchases of game items: prepares the store, loads the game's items from the payment gateway (the cached
 * list first), buys an item in the store and hands the purchase to the gateway for delivery. Listeners are called
 * on the main thread.
 */
public class IGGPayment {
    /** The store is not prepared. */
    private static final String ERROR_PAYMENT_NOT_AVAILABLE = "120303";
    /** The last purchase has not finished. */
    private static final String ERROR_LAST_TASK_UNCOMPLETE = "120304";
    /** The store did not make the purchase. */
    private static final String ERROR_IAB_PURCHASE = "120306";
    /** The user cancelled the purchase in the store. */
    private static final String ERROR_IAB_CANCELED = "120307";

    /**
     * Gson is thread-safe, so one shared instance serves all loads.
     */
    private static final Gson GSON = new Gson();

    public enum IGGPurchaseFailureType {
        /** The store made the purchase, but the gateway could not take it. */
        IGG_GATEWAY,
        IAB_PURCHASE,
        IAB_CANCELED
    }

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException error);

        void onIGGPurchaseStartingFinished(IGGException error);

        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);

        void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase clientPurchase,
                                   IGGPaymentGatewayResult gatewayResult);

        void onIGGPurchaseFailed(IGGException error, IGGPurchaseFailureType type, IGGPaymentClientPurchase clientPurchase);
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> items);

        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    private final String gameId;
    private final String iggId;
    private final LocalStorage itemsCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayStore store;
    private IGGPurchaseListener listener;
    private boolean prepared;
    private boolean loading;
    private boolean purchasing;

    /**
     * @param subscriptionEnabled whether the game sells subscriptions (the stand-in store has none: unused)
     */
    public IGGPayment(Activity activity, String gameId, String iggId, boolean subscriptionEnabled) {
        this.gameId = gameId;
        this.iggId = iggId;
        itemsCache = new LocalStorage(activity, "payment_items");
    }

    public void initialize(IGGPurchaseListener purchaseListener) {
        listener = purchaseListener;
        store = new PlayStore();
        // setup() runs on the caller's thread; only its answer is posted.
        final boolean ready = store.setup();
        mainHandler.post(() -> {
            // prepared is set on the main thread before the listener hears, so a purchase started
            // from the callback already sees it.
            prepared = ready;
            listener.onIGGPurchasePreparingFinished(ready ? IGGException.noneException()
                    : IGGException.exception(ERROR_PAYMENT_NOT_AVAILABLE));
        });
    }

    /**
     * Gives the cached items of the platform, if any, then the items loaded from the gateway (with the store's
     * prices when IGGPaymentConfigure asks for them). False, and no load, while another load runs.
     */
    public boolean loadItems(String platform, final IGGPaymentItemsListener itemsListener) {
        if (loading) {
            // A second load while one runs is refused rather than queued; loading clears when the
            // gateway answers, with or without items.
            return false;
        }
        loading = true;
        // One cache entry per game and platform, e.g. "1001_android".
        final String cacheKey = gameId + "_" + platform;
        final String cached = itemsCache.readString(cacheKey);
        // Posted before the gateway is asked. The cache holds only JSON written from gateway
        // items, so it parses as IGGGameItem[].
        if (cached != null) {
            mainHandler.post(() -> itemsListener.onLoadCachePaymentItemsFinished(
                    new ArrayList<>(Arrays.asList(GSON.fromJson(cached, IGGGameItem[].class)))));
        }
        // Read once when the load starts, so a change during the load applies to the next one.
        final boolean googlePlayPrice = IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice();
        new IGGPaymentService().loadGameItems(gameId, platform, (error, items) -> {
            loading = false;
            if (items != null) {
                // After destroy there is no store, and items are kept without store prices.
                if (googlePlayPrice && store != null) {
                    setStorePrices(items);
                }
                // Written after the store prices are set, so cached items carry them too. A load
                // with no items leaves the previous cache in place.
                itemsCache.writeString(cacheKey, GSON.toJson(items));
            }
            itemsListener.onPaymentItemsLoadFinished(error, items);
        });
        return true;
    }

    private void setStorePrices(List<IGGGameItem> items) {
        List<String> productIds = new ArrayList<>();
        for (IGGGameItem item : items) {
            // Store product ids are the item ids as decimal text, the same form a purchase sends.
            productIds.add(String.valueOf(item.getId()));
        }
        Map<String, String[]> prices = store.queryPrices(productIds);
        for (IGGGameItem item : items) {
            String[] price = prices.get(String.valueOf(item.getId()));
            if (price != null) {
                // Each price array must hold the price, the original price and the currency code,
                // in that order. Items the store doesn't list keep no store price.
                item.getPurchase().setGooglePlayPrice(price[0], price[1], price[2]);
            }
        }
    }

    /**
     * Buys the item in the store; rmid names the repayment the purchase makes good ("" for none). A paid purchase
     * goes to the gateway for delivery.
     */
    public void fraudPay(final int itemId, String rmid) {
        // "Not available" is checked before "in progress", so an unprepared store reports that
        // even during a purchase.
        if (!prepared || store == null) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception(ERROR_PAYMENT_NOT_AVAILABLE));
            return;
        }
        if (purchasing) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception(ERROR_LAST_TASK_UNCOMPLETE));
            return;
        }
        // Set before the store is called, and cleared only when the store or the gateway answers.
        purchasing = true;
        // The start is reported as fine before the store opens its screen; the outcome comes later
        // through finished or failed.
        listener.onIGGPurchaseStartingFinished(IGGException.noneException());
        // Built once, so the store and the gateway receive the same payload.
        final String payload = IGGPaymentPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, rmid);
        store.purchase(String.valueOf(itemId), payload,
                (answer, token) -> mainHandler.post(() -> onStorePurchaseFinished(itemId, payload, answer, token)));
    }

    private void onStorePurchaseFinished(int itemId, String payload, PlayStore.Answer answer, String token) {
        if (answer != PlayStore.Answer.PAID) {
            purchasing = false;
            // Any answer other than PAID or CANCELED counts as a store failure. No purchase exists
            // yet, so none is passed.
            boolean canceled = answer == PlayStore.Answer.CANCELED;
            listener.onIGGPurchaseFailed(IGGException.exception(canceled ? ERROR_IAB_CANCELED : ERROR_IAB_PURCHASE),
                    canceled ? IGGPurchaseFailureType.IAB_CANCELED : IGGPurchaseFailureType.IAB_PURCHASE, null);
            return;
        }
        final IGGPaymentClientPurchase purchase = new IGGPaymentClientPurchase(itemId, token);
        // The service must always hand back an error object, noneException on success, since
        // isOccurred is called on it.
        new IGGPaymentService().deliverPurchase(iggId, gameId, itemId, token, payload, (error, result) -> {
            purchasing = false;
            if (error.isOccurred()) {
                // A gateway failure still carries the purchase, so the host keeps the store's
                // token.
                listener.onIGGPurchaseFailed(error, IGGPurchaseFailureType.IGG_GATEWAY, purchase);
            } else {
                listener.onIGGPurchaseFinished(error, purchase, result);
            }
        });
    }

    /**
     * The host activity hands its results on: true when it was the store's purchase screen.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // After destroy, or before initialize, no result is claimed.
        return store != null && store.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        if (store != null) {
            store.dispose();
            store = null;
        }
        // Clearing prepared makes later purchases report "not available" until initialize runs
        // again.
        prepared = false;
    }
}
