package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * The payment gateway's answer to a purchase handed over for delivery (read with Gson).
 */
public class IGGPaymentGatewayResult {
    /**
     * Gson fills both fields by name from the gateway's answer; renaming one drops its value.
     */
    private IGGPaymentDeliveryState state;
    /** The account the purchase is credited to. */
    private String iggId;

    public IGGPaymentDeliveryState deliveryState() {
        return state;
    }

    public String getIGGID() {
        return iggId;
    }
}
