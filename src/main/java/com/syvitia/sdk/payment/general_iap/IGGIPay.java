package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.payment.bean.IGGGameItem;

/**
 * A payment method of the cashier desk (Alipay, WeChat Pay).
 */
public interface IGGIPay {
    /**
     * The outcome goes to listener, not back as a return value.
     */
    void pay(IGGGameItem item, IGGPayResultListener listener);
}
