/*
 * A non-cancelable dialog with title, content and link texts and one OK button that dismisses it.
 * create builds it with the tip_dialog style and layout, and show(title, content, link) stores the
 * texts and displays it. onCreate binds the views on the first display.
 */
package com.syvitia.crm.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.crm.R;

public class TipDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private TextView linkText;
    private TextView okText;
    private String title;
    private String content;
    private String link;

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These ids are looked up in the layout set by create, so the dialog must be built through
        // create for the views to exist.
        okText = (TextView) findViewById(R.id.tv_ok);
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        linkText = (TextView) findViewById(R.id.tv_link);

        //设置ok按钮的点击事件
        okText.setOnClickListener(this);

        //设置文本
        titleText.setText(title);
        contentText.setText(content);
        linkText.setText(link);
    }

    public static TipDialog create(Context context) {
        TipDialog dialog = new TipDialog(context, R.style.tip_dialog);
        dialog.setContentView(R.layout.tip_dialog);
        // Not cancelable, so back presses and outside touches leave it open; only the OK button
        // closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            dismiss();
        }
    }

    /**
     * Fields must be set before show(), because the first show() triggers onCreate, which reads
     * them; later shows set the texts after show().
     */
    public void show(String title, String content, String link) {
        this.title = title;
        this.content = content;
        this.link = link;

        show();
        // On the first show onCreate has already applied the fields; it does not run again on
        // later shows, so these lines apply the new texts.
        titleText.setText(title);
        contentText.setText(content);
        linkText.setText(link);
    }
}
