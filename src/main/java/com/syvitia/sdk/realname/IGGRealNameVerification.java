/*
 * Lets a caller query the verification state through a service call, and show a verification web
 * page in a full-window dialog. Both use the access key, IGG ID and game ID, which are read from
 * the current compat proxy at call time. requestState passes those values to a new
 * IGGRealNameVerificationService on each call. showPanel builds a new VerificationDialog, links
 * its dismiss callback to the panel listener, stores the three values in it and shows it. The
 * dialog's onCreate builds the page URL from the stored values, so they must be set before show,
 * and closePanel acts only on the dialog from the latest showPanel call.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.service.IGGRealNameVerificationService;

/**
 * 实名认证<br>
 *<p>
 *通过{@link IGGRealNameVerificationCompatProxy}获取所需参数，可查询实名认证状态，并以Dialog形式展示实名认证网页面板。
 *</p>
 *
 *@see IGGVerificationPanelListener
 *@see IGGVerificationStateListener
 *@see IGGRealNameVerificationCompatProxy
 */
public class IGGRealNameVerification {

    /** 日志标签 */
    private static final String TAG = "RealNameVerification";

    /**
     * Replaced on every showPanel call and null until the first one, which is why closePanel
     * checks it before use.
     */
    private VerificationDialog dialog;
    /**
     * Starts as the default proxy, so the getters used below work even if
     * setRealNameVerificationCompatProxy is never called.
     */
    private IGGRealNameVerificationCompatProxy compatProxy = new DefaultRealNameVerificationCompatProxy();

    /**
     * 设置实名认证兼容代理，实名认证所需的参数（accessKey、IGG ID、游戏ID）由其提供。
     * @param compatProxy 实名认证兼容代理
     */
    public void setRealNameVerificationCompatProxy(IGGRealNameVerificationCompatProxy compatProxy) {
        // Takes effect on the next requestState or showPanel call, because both read the proxy at
        // call time; a dialog already shown keeps the values it was given.
        this.compatProxy = compatProxy;
    }


    /**
     * 请求实名认证状态。
     * @param stateListener  实名认证状态请求回调
     */
    public void requestState(IGGVerificationStateListener stateListener){
        IGGRealNameVerificationService service = new IGGRealNameVerificationService();
        service.requestState(compatProxy.getAccessKey(), compatProxy.getIGGId(), compatProxy.getGameId(), stateListener);
    }


    /**
     * 显示实名认证面板
     * @param context 显示面板所依赖的Activity对象
     * @param panelListener 面板关闭时的回调，可传null
     */
    public void showPanel(Context context, final IGGVerificationPanelListener panelListener){
        // Any earlier dialog is no longer referenced after this, so closePanel can no longer reach
        // it.
        dialog = new VerificationDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets the system back key close the dialog, and that path also reaches
        // the dismiss listener below.
        dialog.setCancelable(true);
        // Dismiss fires for every way the dialog closes: the layout's back area, a cancel, or
        // closePanel. So the panel listener hears about each close whichever path caused it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(panelListener!=null){
                    panelListener.onClose();
                }
            }
        });
        // The IDs must reach the dialog before show, because show runs onCreate, which loads the
        // URL from them.
        dialog.loadAndShow(compatProxy.getAccessKey(), compatProxy.getIGGId(), compatProxy.getGameId());
    }

    /**
     * 关闭面板。
     *<p>
     *如果面板展示在前，那么面板会被关闭
     *</p>
     *<p>
     *如果面板尚未展示，那么该方法无效
     *</p>
     */
    public void closePanel(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * 展示实名认证网页的Dialog
     */
    private static final class VerificationDialog extends Dialog implements View.OnClickListener{


        private RelativeLayout backButton;
        private WebView webView;
        private ProgressBar progressBar;

        private String accessKey;
        private String iggId;
        private String gameId;



        public VerificationDialog(Context context) {
            // The cast means this constructor needs an Activity context; any other Context type
            // throws ClassCastException. The full Theme style makes the dialog fill the window.
            super(context, android.R.style.Theme);
            setOwnerActivity((Activity)context);
        }

        protected VerificationDialog(Context context, boolean cancelable,
                                     OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public VerificationDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs on the first show, after loadAndShow has stored the IDs, so the fields read
            // further down are already set.
            setContentView(R.layout.real_name_verification_panel);
            backButton = findViewById(R.id.rl_back);
            progressBar = findViewById(R.id.pb_web_content_load_progress);
            webView = findViewById(R.id.wv_auth_content);
            backButton.setOnClickListener(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same WebView and returning true keeps navigation
                    // inside the dialog instead of passing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // A value of 100 means loading is done, so the bar hides; any lower value
                    // makes the bar visible again if hidden and updates it. For example, 40
                    // followed by 100 shows the bar at 40 and then hides it.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // The three stored values are appended as query parameters exactly as given, with no
            // encoding step here.
            webView.loadUrl("https://verify.example/cn/user?signed_key="+ accessKey +"&m_id="+ iggId +"&g_id="+ gameId);

        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void loadAndShow(String accessKey,String iggId,String gameId){
            this.accessKey = accessKey;
            this.iggId = iggId;
            this.gameId = gameId;
            // show triggers onCreate only once per dialog instance, but showPanel always builds a
            // new instance, so each panel loads the page with the current values.
            show();
        }

        @Override
        public void onClick(View v) {
            // Only the back area is registered with this listener; dismissing here goes through
            // the OnDismissListener that showPanel set.
            if(v.getId() == R.id.rl_back){
                dismiss();
            }
        }
    }
}
