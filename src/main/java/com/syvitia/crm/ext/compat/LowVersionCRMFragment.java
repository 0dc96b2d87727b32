/*
 * A menu fragment that shows a support web page in a WebView, with a progress bar that is hidden
 * once loading completes. onCreateView inflates the layout once, sets up the clients and loads a
 * URL built from the delegate's access key, device strings and language; later calls reuse the
 * saved view. JavaScript is turned on in onResume and off in onPause.
 */
package com.syvitia.crm.ext.compat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.Locale;

public class LowVersionCRMFragment extends IGGBaseMenuFragment {
    /**
     * Four %s slots are filled in order: signed key, device string, game version and language.
     */
    private static final String CRM_URL_FORMAT = "https://support.example/game/service/YOUR_GAME_ID?signed_key=%s&mobile=1&dev_ver=%s&game_ver=%s&l=%s&login";
    private WebView webView;
    private ProgressBar progressBar;
    private View rootView = null;

    @Override
    public String getMenuTitle() {
        return "IGGCRM";
    }

    @Override
    public View getMenuView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the saved view skips rebinding and reloading the page when the view is
        // requested again.
        if(null != rootView)
            return rootView;
        rootView = inflater.inflate(R.layout.low_version_crm_fragment, container, false);
        progressBar = (ProgressBar)rootView.findViewById(R.id.pb_load_crm_content);

        webView = (WebView)rootView.findViewById(R.id.wv_crm_content);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView rather than handed to another app.
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        WebChromeClient webViewChrome = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                IGGLogUtils.printInfo("progress:" + newProgress);
                if (newProgress == 100) {
                    // The bar is only hidden here and is never shown again for later page loads.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(webViewChrome);

        String signedKey = IGGCRM.getIGGCRMDelegate().getAccesskey();
        // Manufacturer, brand and model are joined with no separator, and the game version is sent
        // empty.
        String dev_ver = Build.MANUFACTURER + Build.BRAND+Build.MODEL;
        String game_ver = "" ;
        // Language code of the default locale, e.g. "en".
        String language = Locale.getDefault().getLanguage();
        String loadUrl = String.format(CRM_URL_FORMAT,signedKey, dev_ver,game_ver,language);
        webView.loadUrl(loadUrl);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is set in onCreateView, which the fragment lifecycle runs before onResume.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getSettings().setJavaScriptEnabled(false);
    }


}
