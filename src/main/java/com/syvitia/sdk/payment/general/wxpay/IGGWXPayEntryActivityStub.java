/*
 * An abstract activity that receives WeChat SDK callbacks. A subclass supplies the app id. Each
 * intent, at creation or as a new intent, is handed to the WeChat API, which calls onReq or
 * onResp. A pay response is copied into a Bundle and broadcast within this app's package, and the
 * activity then finishes for every response.
 */
package com.syvitia.sdk.payment.general.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.generalpayment.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信充值 Activity callback
 */
public abstract class IGGWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {

    /**LOG 标签*/
    private static final String TAG = "WXPayEntryActivityStub";
    /**微信支付api*/
    private IWXAPI api;


    /**{@inheritDoc}*/
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry_stub);

        // appId() is called in onCreate, so a subclass must be able to return it at that point.
        api = WXAPIFactory.createWXAPI(this, appId());
        api.handleIntent(getIntent(), this);
    }

    /**{@inheritDoc}*/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent delivered to this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 获取微信appId
     * @return appId
     */
    public abstract String appId();

    /**{@inheritDoc}*/
    @Override
    public void onReq(BaseReq baseRequest) {
    }

    /**
     * 微信支付结果回调，通过广播转发支付结果
     *
     * @param resp 微信返回结果
     */
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr+",transaction:"+resp.transaction+",openId:"+resp.openId);

        // 5: 微信支付回调类型
        if (resp.getType() == 5) {
            Log.i(TAG, "COMMAND_PAY_BY_WX");
            // 广播传递数据
            Intent intent = new Intent(IGGWXPay.PAY_RESULT_SEND_ACTION);
            // setPackage limits the broadcast to receivers in this application.
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();

            // 将返回结果换到bundle中
            resp.toBundle(bundle);
            intent.putExtra(IGGWXPay.PAY_RESULT_BUNDLE, bundle);
            sendBroadcast(intent);
        }

        // The activity finishes for every response type, not only pay results.
        finish();
    }
}
