/*
 * Asks for confirmation when payment is cancelled while orders are still unpaid. Confirm simply
 * dismisses the dialog, and cancel runs whatever listener the caller supplied. In PayOrderDialog
 * that listener reopens the order list. The caller's dismiss listener decides what happens after
 * either choice.
 */
package com.syvitia.crm.module.ticket.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.crm.R;

public class UnpayTipDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Read only in onCreate. setCancelListener must be called before the first show, or the cancel
     * button keeps the earlier value, possibly null, meaning no handler.
     */
    private View.OnClickListener cancelListener;

    public UnpayTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UnpayTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UnpayTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(this);
        // Cancel gets the caller's listener, while confirm is handled by this class's onClick.
        cancelButton.setOnClickListener(cancelListener);

    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public static UnpayTipDialog create(Context context) {
        UnpayTipDialog dialog = new UnpayTipDialog(context, R.style.unpay_tip_dialog);
        dialog.setContentView(R.layout.unpay_tip);
        // Not cancelable, so back press cannot close the prompt without one of the two buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.tv_confirm) {
            // Only dismisses. Any follow-up, such as PayOrderDialog destroying payment, comes from
            // the dismiss listener.
            this.dismiss();
        }
    }
}
