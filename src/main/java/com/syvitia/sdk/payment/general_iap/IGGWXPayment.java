/*
 * Runs WeChat payments for an activity and reports each outcome to a caller's listener as a result
 * code. The constructor registers a broadcast receiver for pay results, so destroy must be called
 * later to unregister it. Either pay method first runs an optional purchase-restriction check and
 * then calls payInternal. payInternal stores the listener and starts the payment. The outcome
 * reaches that listener both through the callback given to IGGWXPay and through the receiver,
 * which reads the stored listener.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;

public class IGGWXPayment {
    private static final String TAG = "IGGWXPayment";

    /**
     * Used to create IGGWXPay and to register and unregister the receiver, so it must stay valid
     * until destroy.
     */
    private Activity activity;
    private BroadcastReceiver receiver;
    private IGGGeneralPayResultListener wxGeneralPayResultListener;

    public IGGWXPayment(Activity activity) {
        this.activity = activity;
        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter filter = new IntentFilter(IGGWXPay.PAY_RESULT_SEND_ACTION);
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
        // from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(receiver, filter);
        }
    }

    @Deprecated
    public void pay(final IGGGameItem currentItem, final String wxAppId,
                                final IGGPaymentPurchaseRestriction restriction,
                                final IGGGeneralPayResultListener listener) {
        // With no restriction the check is skipped and payment starts at once.
        if (restriction != null) {
            new IGGPaymentPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId(),
                    IGGSession.currentSession.getIGGId(),
                    currentItem.getId(), restriction)
                    .process(new IGGPaymentPurchaseRestrictionProcessor.
                            IGGPaymentPurchaseRestrictionProcessResultListener() {
                                @Override
                                public void onFinished(IGGException error, int result) {
                                    // A processor error maps to -5. A result of 0 starts the
                                    // payment, and any other result maps to -2; for example, a
                                    // result of 3 yields onFinish(-2).
                                    if (error.isOccurred()) {
                                        // fail.
                                        listener.onFinish(-5);
                                    } else {
                                        if (result == 0) {
                                            payInternal(currentItem, wxAppId, listener);
                                        } else {
                                            listener.onFinish(-2);
                                        }
                                    }
                                }
                            });
        } else {
            payInternal(currentItem, wxAppId, listener);
        }
    }

    public void pay(final IGGGameItem currentItem, final String wxAppId,
                                final IGGPurchaseRestriction restriction,
                                final IGGGeneralPayResultListener listener) {
        // Unlike the deprecated overload, this processor gets the whole item rather than its id.
        if (restriction != null) {
            new IGGPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId(),
                    IGGSession.currentSession.getIGGId(),
                    currentItem, restriction)
                    .process(new IGGPurchaseRestrictionProcessor.
                            IGGPaymentPurchaseRestrictionProcessResultListener() {
                                @Override
                                public void onFinished(IGGException error, int result) {
                                    if (error.isOccurred()) {
                                        // fail.
                                        listener.onFinish(-5);
                                    } else {
                                        // Here 1 means the purchase is allowed. Any other result
                                        // is passed through unchanged, so 4 yields onFinish(4). A
                                        // processor error still maps to -5.
                                        if (result == 1) {
                                            payInternal(currentItem, wxAppId, listener);
                                        } else {
                                            listener.onFinish(result);
                                        }
                                    }
                                }
                            });
        } else {
            payInternal(currentItem, wxAppId, listener);
        }
    }

    /**
     * Each call builds a new IGGWXPay from the current session's IGG id and the given WeChat app
     * id.
     */
    private void payInternal(IGGGameItem item, String wxAppId, final IGGGeneralPayResultListener listener) {
        // Kept in a field so the broadcast receiver can report to it. A later pay call replaces
        // it, and only the newest listener is told of broadcasts.
        wxGeneralPayResultListener = listener;

        IGGWXPay wxPay = new IGGWXPay(activity,
                IGGSession.currentSession.getIGGId(),
                wxAppId);
        wxPay.pay(item, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException error, IGGPayResult result) {
                // A null listener is allowed, in which case the result is simply dropped.
                if (listener != null) {
                    // Any error other than none counts as a failure.
                    if (error.isNone()) {
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                    } else {
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                    }
                }
            }
        });
    }

    public void destroy() {
        try {
            // unregisterReceiver throws if the receiver is no longer registered, for example when
            // destroy is called twice. That exception is caught and only printed.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads the enclosing instance's current listener when a broadcast
     * arrives, not the one set when it was registered.
     */
    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result travels as a bundle extra that WXPayResp decodes into its code, message,
            // transaction and openId fields.
            Bundle bundle = intent.getBundleExtra(IGGWXPay.PAY_RESULT_BUNDLE);
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);
            Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr
                    + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
            if (wxGeneralPayResultListener != null) {
                // Only errCode 0 counts as success. Any other code, such as -2, is reported as a
                // failed purchase.
                if (resp.errCode == 0) {
                    wxGeneralPayResultListener.onFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                } else {
                    wxGeneralPayResultListener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                }
            }
        }

    }

}
