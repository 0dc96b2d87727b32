/*
 * Runs a repayment for one record id. The dialog loads the payable orders from the ticket API into
 * a grid and lets the user buy one through the payment object. PayStateDialog reports progress and
 * the outcome. The expected order of calls is create, then open, which sets amount, currency and
 * rmid and shows the dialog. onCreate then builds the views, initializes payment and loads the
 * orders. Cancelling with unpaid orders goes through UnpayTipDialog, and payment is destroyed once
 * the user leaves for good.
 */
package com.syvitia.crm.module.ticket.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.ticket.bean.Order;
import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.callback.RepaymentCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.OrderAdapter;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

import java.util.ArrayList;
import java.util.List;

public class PayOrderDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {

    private static final String TAG = "PayOrderDialog";

    /**
     * amount, currency and rmid are only written by open; rmid identifies the record both for
     * loading orders and for the purchase.
     */
    private float amount;
    private String currency = "";
    private int rmid;
    private TextView tipView;
    private ProgressBar progressBar;
    private TextView loadFailView;
    private GridView orderGrid;
    private TextView cancelButton;
    private OrderAdapter adapter;
    /**
     * The same list instance is handed to the adapter. The code adds to it or changes it, then
     * calls notifyDataSetChanged to refresh the grid.
     */
    private List<Order> orders;
    /**
     * A new one is made for every item click; the purchase callbacks always update the most recent
     * one.
     */
    private PayStateDialog stateDialog;
    /**
     * Index of the order being bought, recorded before the purchase starts so
     * onIGGPurchaseFinished marks that order as paid.
     */
    private int selectedIndex = 0;
    /**
     * Becomes true only when payment preparation finishes without error; until then item clicks
     * are refused.
     */
    private boolean initialized = false;
    protected IGGPayment payment;

    private Activity activity;

    public PayOrderDialog(Context context) {

        super(context);
        // Each constructor casts the context, so a context that is not an Activity throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    public PayOrderDialog(Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
    }

    public PayOrderDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipView = (TextView) findViewById(R.id.tv_tip);
        orderGrid = (GridView) findViewById(R.id.sahgv_orders);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        loadFailView = (TextView) findViewById(R.id.tv_load_fail_tip);

        loadFailView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The unpaid figure starts as 0 and is replaced by info.getUnpay() once the orders arrive.
        tipView.setText(String.format(getContext().getString(R.string.pay_order_tip),amount, 0f,currency));

        orders = new ArrayList<>();
        adapter = new OrderAdapter(getContext(),orders,currency);
        orderGrid.setAdapter(adapter);
        orderGrid.setOnItemClickListener(this);
        // Dialog.onCreate runs only on the first show, so reopening this dialog keeps the same
        // payment object and order list.
        payment = new IGGPayment(activity, IGGCRM.getIGGCRMDelegate().getGameId(), IGGCRM.getIGGCRMDelegate().getIGGId(), false);
        payment.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(final IGGException error) {

                if (error.isOccurred()) {
                    Log.d(TAG, "onIGGPurchasePreparingFinished error: " + error.getCode());
                    IGGToast.sharedInstance(getContext()).show(R.string.pay_init_error_tip);
                } else {
                    initialized = true;
                }
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {


            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException error) {

                if (error.isOccurred()) {
                    IGGToast.sharedInstance(getContext()).show(R.string.pay_progress_error_tip);
                    stateDialog.showFail();
                }

            }

            @Override
            public void onIGGPurchaseFinished(IGGException error, IGGPaymentClientPurchase cp, IGGPaymentGatewayResult gwr) {

                // Marks the selected order as paid so that hasUnpaid and the cancel path see the
                // change.
                IGGToast.sharedInstance(getContext()).show(R.string.pay_success_tip);
                stateDialog.showSuccess();

                //更新成已支付
                orders.get(selectedIndex).setPay(true);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onIGGPurchaseFailed(IGGException error,IGGPayment.IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchase) {

                // Gateway and store failures each get their own toast; any other failure type
                // shows no toast but still switches the state dialog to fail.
                if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    IGGToast.sharedInstance(getContext()).show(R.string.purchase_success_but_fail_tip);
                } else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                    IGGToast.sharedInstance(getContext()).show(R.string.purchase_fail_tip);
                }

                stateDialog.showFail();
            }

        });
        ((IGGContainerActivity) activity).setPayment(payment);
        //获取订单
        loadOrders();
    }

    public static PayOrderDialog create(Activity activity) {
        // The content view is set here before show(), so the findViewById calls in onCreate can
        // resolve. Because the dialog is not cancelable, the cancel button is the only way out,
        // which keeps payment cleanup on that path.
        PayOrderDialog dialog = new PayOrderDialog(activity, R.style.pay_order_dialog);
        dialog.setContentView(R.layout.pay_order_layout);
        dialog.setCancelable(false);
        return  dialog;
    }

    /**
     * Values must be set before show(), since onCreate reads amount, currency and rmid while it
     * builds the views and loads the orders.
     */
    public void open(float amount,String currency,int rmid) {
        this.amount = amount;
        this.currency = currency;
        this.rmid = rmid;
        show();
    }

    /**
     * showLoading, showOrders and showLoadFailed each leave exactly one of the progress bar, grid
     * and retry text visible.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        orderGrid.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showOrders() {
        progressBar.setVisibility(View.INVISIBLE);
        orderGrid.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        progressBar.setVisibility(View.INVISIBLE);
        orderGrid.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false for an empty list, so with no orders cancel destroys payment at once.
     */
    private boolean hasUnpaid() {

        for (Order order:orders) {
            if (!order.isPay()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_cancel) {
            //取消支付,也就是订单为未支付状态

            if (hasUnpaid()) {
                final UnpayTipDialog unpayDialog = UnpayTipDialog.create(getContext());
                unpayDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unpayDialog.dismiss();
                        // Reopening does not run onCreate again, so loaded orders and payment
                        // state are kept.
                        PayOrderDialog.this.show();
                    }
                });
                // The payment object is destroyed once the prompt closes without reopening this
                // dialog, so the orders can still be paid after a return through the prompt.
                unpayDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isShowing()) {
                            payment.destroy();
                        }
                    }
                });
                unpayDialog.show();
            } else {
                payment.destroy();
            }
            // Dismissed after the prompt is shown. When the prompt closes, isShowing tells whether
            // its cancel button brought this dialog back.
            this.dismiss();

        }

        if (view.getId() == R.id.tv_load_fail_tip) {
            // Retry after a failed load. The failed attempt added nothing to orders, so this
            // starts from the same list.
            loadOrders();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,View view,int position,long id) {


        // Diagnostic logging only: the price formatted with R.string.sum and the item id.
        IGGLogUtils.printInfo("sum:" + String.format(getContext().getString(R.string.sum), orders.get(position).getPayItem().getPrice()));

        IGGLogUtils.printInfo("id:" + orders.get(position).getPayItem().getId());

        if (!initialized) {
            IGGToast.sharedInstance(getContext()).show(R.string.wait_pay_init_finish);
            return;
        }


        // showProgress makes the state dialog non-cancelable until a callback calls showSuccess or
        // showFail.
        stateDialog = PayStateDialog.create(getContext());
        stateDialog.show();
        stateDialog.showProgress();
        selectedIndex = position;
        // The record id is passed as a string, for example rmid 42 becomes "42".
        payment.fraudPay(orders.get(position).getPayItem().getId(), String.valueOf(rmid));
    }

    private void loadOrders() {
        showLoading();
        // UI changes in the callback go through runOnUiThread, while orders are appended before
        // the grid refresh is posted.
        ModelRegistry.getInstance().getTicketApi().getRepaymentInfo(rmid, new RepaymentCallback() {

            @Override
            public void onSuccess(final IGGException exception,final RepaymentInfo info) {

                // A non-null exception is only logged here; whether info is null decides the path.
                if (exception != null) {
                    IGGLogUtils.printInfo("resultCode:" + exception.getCode());
                }


                if (info != null) {

                    // Each Android pay item becomes a new Order, appended after any orders already
                    // in the list.
                    List<PayItem> payItems = info.getPaylist().getAndroid();

                    for (PayItem payItem:payItems) {
                        Order order = new Order();
                        order.setPayItem(payItem);
                        orders.add(order);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOrders();
                            tipView.setText(String.format(getContext().getString(R.string.pay_order_tip),amount, info.getUnpay(),currency));
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOrders();

                            // Without an exception the code stays "", which matches none of the
                            // checks, so the dialog closes with no toast.
                            String code = "";
                            if (exception != null) {
                                code = exception.getCode();
                            }

                            // Each of the three codes gets its own toast, and any other code
                            // closes silently. Either way, a null info ends with the dialog
                            // dismissed.
                            if ("260607".equals(code)) {
                                //提示已支付
                                IGGToast.sharedInstance(activity).show(R.string.repayment_completed);
                            }

                            if ("260608".equals(code)) {
                                IGGToast.sharedInstance(activity).show(R.string.repayment_canceled);
                            }

                            if ("260609".equals(code)) {
                                IGGToast.sharedInstance(activity).show(R.string.record_not_exist);
                            }
                            PayOrderDialog.this.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IGGException error, Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the retry text, whose click runs loadOrders again.
                        showLoadFailed();
                    }
                });
            }
        });
    }
}
