/*
 * Shows one purchase at a time in one of three panels: progress, success or failure. The
 * constructors are private, so instances come from create, which also sets the layout. The panels
 * are looked up in onCreate, which Dialog runs on the first show, so show must come before
 * showProgress, showSuccess or showFail, or the panel fields are still null. The dialog can only
 * be cancelled while it shows a result, not while the purchase is in progress.
 */
package com.syvitia.crm.module.ticket.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvitia.crm.R;

public class PayStateDialog extends Dialog {

    private RelativeLayout progressLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failLayout;

    private PayStateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private PayStateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private PayStateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        successLayout = (RelativeLayout) findViewById(R.id.rl_success);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);
    }

    public static PayStateDialog create(Context context) {
        // Setting the content view before show lets the lookups in onCreate find the three panels.
        PayStateDialog dialog = new PayStateDialog(context, R.style.pay_state_dialog);
        dialog.setContentView(R.layout.pay_state);
        return  dialog;
    }

    public void showProgress() {
        // Blocks back-press dismissal while the purchase runs; showSuccess and showFail turn it
        // back on.
        this.setCancelable(false);
        progressLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    public void showSuccess() {
        this.setCancelable(true);
        progressLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
    }

    public void showFail() {
        this.setCancelable(true);
        progressLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }
}
