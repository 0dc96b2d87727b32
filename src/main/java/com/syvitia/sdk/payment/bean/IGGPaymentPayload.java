package com.syvitia.sdk.payment.bean;

import com.google.gson.JsonObject;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * The payload an order carries to the payment gateway.
 */
public class IGGPaymentPayload {
    /**
     * The buyer, the order type and the caller's extra (e.g. the repayment an order makes good), as JSON.
     */
    public static String generateInAppItemPayload(String iggId, IGGSDKConstant.OrderType orderType, String extra) {
        JsonObject payload = new JsonObject();
        payload.addProperty("igg_id", iggId);
        // The order type goes by its enum name, e.g.
        // {"igg_id":"…","order_type":"NORMAL","extra":""}, so renaming a constant changes what the
        // gateway receives.
        payload.addProperty("order_type", orderType.name());
        payload.addProperty("extra", extra);
        return payload.toString();
    }
}
