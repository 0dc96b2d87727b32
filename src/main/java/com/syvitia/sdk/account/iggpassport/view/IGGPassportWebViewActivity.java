/*
 * Hosts the web page for passport sign-in or binding and returns its outcome as an activity
 * result. start packs the scenario and the auditing flag into the intent. onCreate configures a
 * JavaScript-enabled WebView, builds the scenario-specific URL and common headers, and loads the
 * page. The flow ends in one of four ways: the page navigates to the result URL, whose query is
 * parsed into success or error; the page calls closePanel through the bridge; the user presses
 * back; or the login page itself fails to load. Each exit goes through finishWithResult, which
 * only sets the result intent, before the activity finishes.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.IGGServiceCallDefaultCommonHeadsBuilder;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "IGGPassportWebView";

    /**
     * Integer flags used in URLs: 1 for true and 0 for false.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    /**
     * Query parameter names and the success code read from the result URL.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_TOKEN = "token";
    public static final String CODE_SUCCESS = "0";

    // request code，对应scenario
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_FOR_AUDITING = "isForAudting";
    /**
     * Scenario value taken from the intent and compared with IGGPassportScenario values when the
     * URL is built.
     */
    private int scenario;
    private boolean forAuditing = false;

    private ProgressBar progressBar;
    private RelativeLayout backLayout;
    private WebView webView;

    /**
     * The scenario value, not the request code, is stored under the request-code extra. The
     * request code only goes to startActivityForResult, so the caller's onActivityResult can match
     * it.
     */
    public static void start(Activity context, int requestCode, IGGPassportScenario scenario, boolean forAuditing) {
        Intent intent = new Intent(context, IGGPassportWebViewActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, scenario.getScenario());
        intent.putExtra(EXTRA_FOR_AUDITING, forAuditing);
        context.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_igg_passport_webview);

        backLayout = findViewById(R.id.rl_back);
        webView = findViewById(R.id.wv_auth_content);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        backLayout.setOnClickListener(this);

        // Falls back to the login scenario when the extra is absent.
        scenario = getIntent().getIntExtra(EXTRA_REQUEST_CODE, IGGPassportScenario.IGGPassportScenarioLogin.getScenario());
        forAuditing = getIntent().getBooleanExtra(EXTRA_FOR_AUDITING, false);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks plain-HTTP sub-resources on an HTTPS page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Stops the WebView from storing credentials or form input typed into the page.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUserAgentString(new IGGUserAgentGenerator().generate());

        // The bridge is only added above API 17, where page script can reach only
        // @JavascriptInterface methods such as closePanel. Older devices get no bridge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "IGGAccountBridge");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once loading reaches 100 and shows the current percentage
                // otherwise.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    Log.e(TAG, "onReceivedError:" + error.toString());
                }
                // Both error callbacks also fire for sub-resources; handleLoadError decides
                // whether a failure ends the flow.
                handleLoadError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    Log.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                handleLoadError(request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, url);
                // Any URL containing the result URL ends the flow, and its query is read as
                // key=value pairs. "?code=0&token=abc" gives RESULT_SUCCESS with token "abc".
                // "?code=5&msg=x" gives RESULT_ERROR with code "5", which the manager maps to
                // "114101".
                if (url.contains(IGGURLHelper.getIGGPassportResultURL())) {
                    URI uri = URI.create(url);
                    String query = uri.getQuery();
                    if (query != null) {
                        String[] params = query.split("&");
                        try {
                            String code = "";
                            String msg = "";
                            String token = "";
                            for (String p : params) {
                                // For a pair without "=", indexOf returns -1 and substring throws,
                                // which lands in the catch. A duplicate key keeps the last value,
                                // and unknown keys are skipped.
                                int i = p.indexOf("=");
                                String key = p.substring(0, i);
                                String value = p.substring(i + 1);

                                if (KEY_CODE.equals(key)) {
                                    code = value;
                                } else if(KEY_MSG.equals(key)) {
                                    msg = value;
                                } else if(KEY_TOKEN.equals(key)) {
                                    token = value;
                                }
                            }

                            if(CODE_SUCCESS.equals(code)) {
                                finishWithResult(IGGPassportLoginManager.RESULT_SUCCESS, code, msg, token);
                            } else {
                                finishWithResult(IGGPassportLoginManager.RESULT_ERROR, code, msg, token);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                            // The manager parses "114101" to 114101, which is above 1002, so the
                            // caller sees "114105".
                            finishWithResult(IGGPassportLoginManager.RESULT_ERROR, "114101", "", "");
                        }
                    }

                    // Also reached when the result URL has no query; in that case no result was
                    // set, so the caller receives the default cancelled code.
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Login uses the auditing template with three arguments: "sign_in", the device time-zone
        // id, and the 0/1 auditing flag. Binding formats the base auth URL with "bind" and the
        // time-zone id. An unknown scenario leaves the base URL unformatted.
        String url = IGGURLHelper.getIGGPassportAuthURL();
        String timezone = TimeZone.getDefault().getID();
        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == scenario) {
            url = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", timezone, forAuditing? TRUE : FALSE);
        } else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == scenario) {
            url = String.format(url, "bind", timezone);
        } else {
            Log.e(TAG, "unknown scenario:" + scenario);
        }

        IGGServiceCallCommonHeadsBuilder commonHeaderBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(IGGSDK.sharedInstance().getGameId(), IGGSDK.sharedInstance().getSecretKey(), "2.2");
        // Headers are built for the URL with the passport host stripped, then sent as extra HTTP
        // headers with this first request.
        Map<String, String> headMap = new HashMap<>(commonHeaderBuilder.build(url.replace(IGGURLHelper.getIGGPassportHost(), ""), new HashMap<String, String>()));

        webView.loadUrl(url, headMap);
    }

    /**
     * Called from page script through the IGGAccountBridge object; reports a cancel.
     */
    @JavascriptInterface
    public void closePanel() {
        finishWithResult(IGGPassportLoginManager.RESULT_CANCEL, "", "", "");
        finish();
    }

    /**
     * Only a failure of the login page itself ends the flow, with "114107". The manager parses
     * that to 114107, which is above 1002, so the caller gets "114105".
     */
    private void handleLoadError(final WebResourceRequest request) {
        if (isNonLoginPage(request)) {
            return;
        }

        finishWithResult(IGGPassportLoginManager.RESULT_ERROR, "114107", "", "");
        finish();
    }

    private boolean isNonLoginPage(final WebResourceRequest request) {
        // Below API 21 every request counts as a non-login page, so load errors never end the flow
        // there; an empty URL is treated the same way.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || TextUtils.isEmpty(request.getUrl().toString())
                || !request.getUrl().toString().contains("embed/login/index");
    }

    /**
     * Only sets the result, so each caller calls finish afterwards. The code and token go under
     * the manager's extra keys that onActivityResult reads.
     */
    private void finishWithResult(int resultCode, String code, String msg, String token) {
        Intent intent = new Intent();
        intent.putExtra(IGGPassportLoginManager.EXTRA_EXCEPTION_CODE, code);
        intent.putExtra(IGGPassportLoginManager.EXTRA_TOKEN, token);
        setResult(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finishWithResult(IGGPassportLoginManager.RESULT_CANCEL, "", "", "");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets a cancel result but leaves the key to the default handling, which closes the
        // activity; the result has to be set before that happens.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult(IGGPassportLoginManager.RESULT_CANCEL, "", "", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}
