/*
 * Callback through which a payment provider reports its exception and result.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;

public interface IGGPayResultListener {
    void onPayFinish(IGGException e, IGGPayResult payResult);
}
