/*
 * Each public call turns its arguments into an ordered query with params, names a gateway path and
 * an expected JSON shape, and passes an adapter to call. call makes the GET through
 * IGGService.getRequest, parses the body with Gson into that shape, and hands error and value to
 * the adapter, which reshapes the value for the caller's listener. A request error passes through
 * with a null value. A body that Gson can't read, or reads as null, becomes ERROR_CODE_RESPONSE.
 * Only the two limit-state calls let the caller choose the accelerated route.
 */
package com.syvitia.sdk.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The payment gateway's calls: the game's items, Alipay and WeChat Pay orders, purchase limit states and the
 * delivery of store purchases. Listeners are called on the main thread.
 */
public class IGGPaymentService extends IGGService {
    private static final String GATEWAY_URL = "https://pay.sdk.example/";
    /** The accelerated route to the gateway, for a second try. */
    private static final String ACCELERATED_GATEWAY_URL = "https://pay-accelerated.sdk.example/";
    /**
     * Milliseconds, which getRequest applies to connecting and to reading, each separately.
     */
    private static final int TIMEOUT = 10000;
    /** The gateway's answer could not be read. */
    public static final String ERROR_CODE_RESPONSE = "100002";
    /**
     * One Gson shared by all calls; it parses in the result step of getRequest.
     */
    private static final Gson GSON = new Gson();

    public interface PaymentOrdersNoListener {
        void onPaymentOrdersNoLoadFinished(IGGException error, String orderNo, String sign, String callbackUrl);
    }

    public interface PaymentAdvanceOrderDataListener {
        void onPaymentLoadDataFinished(IGGException error, boolean succeed, String respData);
    }

    public interface IGGPaymentLimitStateListener {
        void onPaymentLimitStateFinished(IGGException error, List<IGGPaymentLimitStateResult> results);
    }

    public interface PaymentLimitStateWithPriorityListener {
        void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result);
    }

    public interface GameItemsListener {
        void onGameItemsLoadFinished(IGGException error, List<IGGGameItem> items);
    }

    public interface DeliveryListener {
        void onDeliveryFinished(IGGException error, IGGPaymentGatewayResult result);
    }

    /**
     * Bridges call to the public listeners: value is null whenever error is not none.
     */
    private interface Answer<T> {
        void onAnswer(IGGException error, T value);
    }

    public void loadGameItems(String gameId, String platform, final GameItemsListener listener) {
        // The parsed array is copied into an ArrayList, so the listener gets a list it can change;
        // on error the list is null.
        call("items", params("game_id", gameId, "platform", platform), false, IGGGameItem[].class,
                (error, items) -> listener.onGameItemsLoadFinished(error,
                        items == null ? null : new ArrayList<>(Arrays.asList(items))));
    }

    /**
     * Asks for an Alipay order: the gateway gives the order number and callback URL that replace the placeholders
     * of orderInfo, and its signature of the string so completed.
     */
    public void getAlipayOrder(String iggId, String productId, String subject, String amount, String number,
                               String orderInfo, String payload, final PaymentOrdersNoListener listener) {
        // Each of the three fields is read with text, so a field the gateway leaves out reaches
        // the listener as null.
        call("alipay/order", params("igg_id", iggId, "product_id", productId, "subject", subject, "amount", amount,
                "number", number, "order_info", orderInfo, "payload", payload), false, JsonObject.class,
                (error, order) -> listener.onPaymentOrdersNoLoadFinished(error, text(order, "orderNo"),
                        text(order, "sign"), text(order, "callbackUrl")));
    }

    /**
     * Asks for a WeChat Pay order: respData is the order to hand to WeChat, or the gateway's error code.
     */
    public void getWeChatOrder(String iggId, String productId, String subject, String amount, String number,
                               String payload, final PaymentAdvanceOrderDataListener listener) {
        // succeed is false whenever the call failed; respData is data's JSON text, so a JSON
        // string value arrives still wrapped in its double quotes.
        call("wechat/order", params("igg_id", iggId, "product_id", productId, "subject", subject, "amount", amount,
                "number", number, "payload", payload), false, JsonObject.class,
                (error, order) -> listener.onPaymentLoadDataFinished(error,
                        order != null && order.get("succeed").getAsBoolean(),
                        order == null ? null : order.get("data").toString()));
    }

    public void requestLimitState(String iggId, String gameId, int itemId, IGGPurchaseRestriction restriction,
                                  boolean accelerated, final PaymentLimitStateWithPriorityListener listener) {
        // The limits are sent as Java's double text: single 50 and monthly -1 go out as 50.0 and
        // -1.0.
        call("purchase/limit", params("igg_id", iggId, "game_id", gameId, "item_id", String.valueOf(itemId),
                "single", String.valueOf(restriction.getSingle()), "monthly", String.valueOf(restriction.getMonthly())),
                accelerated, IGGPaymentLimitStateResult.class, listener::onPaymentLimitStateFinished);
    }

    /**
     * The old form: the limit states of an item for an anti-addiction setting and period quota.
     */
    public void requestLimitState(String iggId, String gameId, int pcId, int antiAddiction, double periodCostQuota,
                                  boolean accelerated, final IGGPaymentLimitStateListener listener) {
        // Arrays.asList wraps the parsed array as a fixed-size list, unlike the copy made in
        // loadGameItems.
        call("purchase/limits", params("igg_id", iggId, "game_id", gameId, "pc_id", String.valueOf(pcId),
                "anti_addiction", String.valueOf(antiAddiction), "period_cost_quota", String.valueOf(periodCostQuota)),
                accelerated, IGGPaymentLimitStateResult[].class,
                (error, results) -> listener.onPaymentLimitStateFinished(error,
                        results == null ? null : Arrays.asList(results)));
    }

    /**
     * Hands a store purchase to the gateway, which delivers the item once it has the payment.
     */
    public void deliverPurchase(String iggId, String gameId, int itemId, String token, String payload,
                                final DeliveryListener listener) {
        // Always takes the main route.
        call("deliver", params("igg_id", iggId, "game_id", gameId, "item_id", String.valueOf(itemId), "token", token,
                "payload", payload), false, IGGPaymentGatewayResult.class, listener::onDeliveryFinished);
    }

    private <T> void call(String path, Map<String, String> params, boolean accelerated, final Class<T> type,
                          final Answer<T> answer) {
        // The path is joined straight onto the chosen base, and both bases end with a slash, so
        // paths are written without a leading one, e.g. "deliver".
        getRequest((accelerated ? ACCELERATED_GATEWAY_URL : GATEWAY_URL) + path, params, TIMEOUT,
                new IGGDefaultRequestHeaders(), (error, headers, content) -> {
                    T value = null;
                    // Parsing is tried only after a request without error; otherwise the error
                    // passes through with value null.
                    if (error.isNone()) {
                        try {
                            // Gson returns null for empty content, and the check below turns that
                            // into the same response error as unreadable JSON.
                            value = GSON.fromJson(content, type);
                        } catch (JsonParseException e) {
                            value = null;
                        }
                        if (value == null) {
                            error = IGGException.exception(ERROR_CODE_RESPONSE);
                        }
                    }
                    // Runs in getRequest's result step, so every listener is called on the main
                    // thread.
                    answer.onAnswer(error, value);
                });
    }

    private static String text(JsonObject object, String key) {
        // Null for a missing object or key; otherwise the value's string form.
        return object == null || !object.has(key) ? null : object.get(key).getAsString();
    }
}
