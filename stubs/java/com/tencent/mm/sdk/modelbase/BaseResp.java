/*
 * Stand-in for the old WeChat SDK (see openapi/WXAPIFactory): the WeChat app's answer to a request; getType() 5 is
 * a payment, errCode 0 is success. It travels in a Bundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_type", getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
        bundle.putString("wx_transaction", transaction);
        bundle.putString("wx_open_id", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
        transaction = bundle.getString("wx_transaction");
        openId = bundle.getString("wx_open_id");
    }
}
