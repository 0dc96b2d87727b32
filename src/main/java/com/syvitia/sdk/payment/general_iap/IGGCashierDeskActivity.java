/*
 * Shows a small, centered, dialog-like screen where the user picks Alipay or WeChat Pay for one
 * item, then confirms or cancels. Launch extras are read on each resume. Pressing pay runs the
 * optional restriction check, then starts the chosen provider and keeps it in the pay field.
 * Alipay reports through its listener directly, while WeChat results arrive as a broadcast that
 * the inner receiver routes back to that same listener. Every path ends in payFinish, which
 * returns RESULT_OK with an IGGPayResultCode extra and closes the screen.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.error.IGGGeneralPaymentErrorCode;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;

public class IGGCashierDeskActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CashierDesk";

    private IGGGameItem currentItem;
    private String appId;
    private IGGPurchaseRestriction restriction;

    private TextView itemName;
    private RelativeLayout alipay;
    private RelativeLayout wxpay;
    private ImageView alipaySelect;
    private ImageView wxpaySelect;
    private TextView cancel;
    private TextView payOp;
    /**
     * The selected provider. It starts true in onCreate and is changed only by the two provider
     * rows.
     */
    private boolean isAliPay;
    private BroadcastReceiver receiver;

    /**
     * Provider from the most recent payInternal call. The receiver reads it to find the WeChat
     * listener, and it stays null until pay is pressed.
     */
    private IGGIPay pay;

    /**
     * Extra keys shared with IGGCashierDesk, which fills them when it launches this activity.
     */
    static final String CURRENT_ITEM_KEY = "current_item";
    static final String WX_APPID_KEY = "wx_app_id";
    static final String PURCHASE_RESTRICTION_KEY = "purchase_restriction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cashier_desk);

        itemName = this.findViewById(R.id.tv_product_name);
        alipay = this.findViewById(R.id.rl_alipay);
        wxpay = this.findViewById(R.id.rl_wxpay);
        alipaySelect = this.findViewById(R.id.iv_alipay_select);
        wxpaySelect = this.findViewById(R.id.iv_wxpay_select);
        cancel = this.findViewById(R.id.tv_cancel);
        payOp = this.findViewById(R.id.tv_pay);

        // Alipay is the default choice each time the screen is created.
        alipaySelect.setVisibility(View.VISIBLE);
        wxpaySelect.setVisibility(View.INVISIBLE);
        isAliPay = true;

        this.alipay.setOnClickListener(this);
        this.wxpay.setOnClickListener(this);
        this.cancel.setOnClickListener(this);
        this.payOp.setOnClickListener(this);

        // Zero decor padding and a WRAP_CONTENT size make the window hug the layout in the middle
        // of the screen. dispatchTouchEvent uses these bounds to tell inside touches from outside
        // ones.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

        // Registered here and removed in onDestroy, so WeChat results are received for the whole
        // life of the screen.
        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(IGGWXPay.PAY_RESULT_SEND_ACTION);
        // From TIRAMISU onward a runtime receiver must declare whether it is exported;
        // NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are re-read on every resume, for example when returning from a payment app, so
        // the fields always match the launch intent.
        currentItem = (IGGGameItem) getIntent().getSerializableExtra(CURRENT_ITEM_KEY);
        appId = getIntent().getStringExtra(WX_APPID_KEY);
        restriction = (IGGPurchaseRestriction) getIntent().getSerializableExtra(PURCHASE_RESTRICTION_KEY);

        String formatPrice;
        try {
            // The price is always shown in RMB. If the item has no purchase data or formatting
            // throws, the button shows Unknown instead of crashing.
            currentItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            formatPrice = currentItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            e.printStackTrace();
            formatPrice = "Unknown";
        }
        payOp.setText(getString(R.string.pay) + "(￥" + formatPrice + ')');
        itemName.setText(currentItem.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps teardown
        // from crashing.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These are separate ifs rather than else-if, but the view ids differ, so at most one
        // branch runs per click.
        if (id == R.id.rl_alipay) {
            alipaySelect.setVisibility(View.VISIBLE);
            wxpaySelect.setVisibility(View.INVISIBLE);
            isAliPay = true;
        }
        if (id == R.id.rl_wxpay) {
            alipaySelect.setVisibility(View.INVISIBLE);
            wxpaySelect.setVisibility(View.VISIBLE);
            isAliPay = false;
        }
        if (id == R.id.tv_cancel) {
            // Cancel ends the screen with IGGPaymentPurchaseCancel (2).
            payFinish(IGGPayResultCode.IGGPaymentPurchaseCancel);
        }
        if (id == R.id.tv_pay) {
            pay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        // A touch outside the decor view's hit rect counts as dismissal and returns
        // IGGPaymentPurchaseCancel. The event is still passed on afterwards.
        if (!(rect.contains((int) e.getX(), (int) e.getY()))) {
            payFinish(IGGPayResultCode.IGGPaymentPurchaseCancel);
            Log.i(TAG, "outside touch");
        } else {
            Log.i(TAG, "inside touch");
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * Uses the same gating as IGGAlipayPayment.pay. A check error returns -5, any non-success code
     * such as -7 is returned unchanged, and only success (1) goes on to payInternal. A null
     * restriction pays at once.
     */
    private void pay() {
        if (this.restriction != null) {
            IGGPurchaseRestrictionProcessor processor =
                    new IGGPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId()
                            , IGGSession.currentSession.getIGGId(), this.currentItem, this.restriction);
            processor.process(new IGGPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException e, int resultCode) {
                    if (e.isOccurred()) {
                        payFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (resultCode != IGGPayResultCode.IGGPaymentPurchaseSuccess) {
                        payFinish(resultCode);
                    } else {
                        IGGCashierDeskActivity.this.payInternal();
                    }
                }
            });
        } else {
            this.payInternal();
        }
    }

    /**
     * Builds a new provider each time, and WeChat also needs the app id from the launch extras.
     * Assigning pay before pay.pay runs lets the receiver reach its listener when the broadcast
     * arrives.
     */
    private void payInternal() {
        if (isAliPay) {
            pay = new IGGAliPay(this, IGGSession.currentSession.getIGGId());
        } else {
            pay = new IGGWXPay(this, IGGSession.currentSession.getIGGId(), appId);
        }

        pay.pay(currentItem, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException e, IGGPayResult payResult) {
                // Success and failure each show a short toast and then close the screen with 1 or
                // -1; the IGGPayResult is not used.
                if (e.isNone()) {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay ok", Toast.LENGTH_SHORT).show();
                    payFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                } else {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay error", Toast.LENGTH_SHORT).show();
                    payFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                }
            }
        });
    }

    /**
     * Always returns RESULT_OK, even for cancel or failure, so callers must read the
     * PAY_RESULT_CODE_KEY extra to learn the outcome. It is reached from cancel, outside touches,
     * restriction results and provider results.
     */
    public void payFinish(int payResultCode) {
        Intent intent = new Intent();
        intent.putExtra(IGGCashierDesk.PAY_RESULT_CODE_KEY, payResultCode);

        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * @see IGGWXPay.WXPayResp
     */
    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {
        /**
         * Decodes and logs the WeChat result bundle first. It then does nothing unless the current
         * provider is an IGGWXPay with a listener set, so a broadcast that arrives while Alipay is
         * in use, or before pay was pressed, is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle payResultBundle = intent.getBundleExtra(IGGWXPay.PAY_RESULT_BUNDLE);
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(payResultBundle);
            Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            if (pay == null) {
                return;
            }
            if (!(pay instanceof IGGWXPay)) {
                return;
            }
            Log.i(TAG, "pay != null && pay instanceof IGGWXPay");
            IGGPayResultListener listener = ((IGGWXPay) pay).getIGGPayResultListener();
            if (listener == null) {
                return;
            }
            Log.i(TAG, "listener != null");

            // Only errCode 0 counts as paid. Any other code is kept as text inside a
            // WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED error, which the payInternal listener
            // turns into IGGPaymentPurchaseFailed.
            if (resp.errCode == 0) { //订单支付成功
                listener.onPayFinish(IGGException.noneException(), null);
            } else {
                IGGException underlyingError = IGGException.exception("" + resp.errCode);
                IGGException error = IGGException.exception(IGGGeneralPaymentErrorCode.WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED, "20").underlyingException(underlyingError);
                listener.onPayFinish(error, null);
            }
        }
    }
}
