/*
 * Drives a passport sign-in or account-binding flow and turns its outcome into one LoginCallback
 * call. startLogin stores the callback and request code and picks the scenario from the request
 * code. It then either opens IGGPassportWebViewActivity or sends a custom-scheme VIEW intent to an
 * external app, in both cases for a result. The host activity must forward its onActivityResult
 * here, where the stored request code filters out unrelated results. The result code and the token
 * and error-code extras are then mapped to a PassportLoginResult or to an IGGException that wraps
 * the page's code. Only one flow is tracked, because a second startLogin overwrites the stored
 * callback and request code.
 */
package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.bean.PassportLoginResult;
import com.syvitia.sdk.account.iggpassport.callback.LoginCallback;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;

public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";

    /**
     * 登录成功
     */
    public static final int RESULT_SUCCESS = 0x4201;
    /**
     * 登录失败
     */
    public static final int RESULT_ERROR = 0x4202;
    /**
     * 用户取消
     */
    public static final int RESULT_CANCEL = 0x4203;

    /**
     * Request codes also choose the scenario in startLogin: 0x4101 means login and 0x4102 means
     * binding.
     */
    public static final int REQUEST_CODE_LOGIN = 0x4101;
    public static final int REQUEST_CODE_BINDING = 0x4102;

    /**
     * Extra keys shared with IGGPassportWebViewActivity.finishWithResult, which writes the error
     * code and token that onActivityResult reads back.
     */
    public static final String EXTRA_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    public static final String EXTRA_TOKEN = "IGG_PASSPORT_TOKEN";
    public static final int VALUE_TRUE = 1;

    /**
     * Page error codes above 1000 that get their own mapping in onActivityResult: 1001 becomes
     * "114103" and 1002 becomes "114104".
     */
    public static final int INTERNAL_CODE_1001 = 1001;
    public static final int INTERNAL_CODE_1002 = 1002;

    private int requestCode;
    /**
     * Defaults to the in-app web page; setLoginBehavior must be called before startLogin to take
     * effect.
     */
    private IGGPassportLoginBehavior loginBehavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    private LoginCallback callback;
    /**
     * Sent to either flow as a 1/0 flag.
     */
    private boolean forAuditing = false;

    public void setLoginBehavior(IGGPassportLoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setForAuditing(boolean forAuditing) {
        this.forAuditing = forAuditing;
    }

    public void startLogin(final int requestCode, final Activity context, LoginCallback callback) {
        this.callback = callback;
        this.requestCode = requestCode;

        // An unrecognised request code is only logged; the flow still runs with the login scenario
        // and that code, so onActivityResult will still match it.
        IGGPassportScenario scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        if(REQUEST_CODE_LOGIN == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        } else if(REQUEST_CODE_BINDING == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioBinding;
        } else {
            Log.e(TAG, "unknown requestCode:" + requestCode);
        }

        if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {
            IGGPassportWebViewActivity.start(context, requestCode, scenario, forAuditing);
        } else if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative) {
            // Carries the scenario, game id, secret key and auditing flag as query parameters;
            // with auditing off the URI ends in "&for_audting=0&version=1".
            Uri uri = Uri.parse("igg://igggameassistant/auth?scenario=" + scenario.getScenario() + "&gameid=" + IGGSDK.sharedInstance().getGameId()
                    + "&secrekey=" + IGGSDK.sharedInstance().getSecretKey()
                    + "&for_audting=" + (forAuditing ? IGGPassportWebViewActivity.TRUE : IGGPassportWebViewActivity.FALSE)
                    + "&version=1");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // When no installed app handles the URI, startActivityForResult throws; this is
            // reported at once as "114106" and no result arrives later.
            try {
                context.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Log.w(TAG, "没有匹配的APP，请下载安装", e);
                if(callback != null) {
                    callback.onResult(IGGException.exception("114106").underlyingException(IGGException.exception("114106")), null);
                }
            }
        } else {
            Log.w(TAG, "unknow behavior:" + loginBehavior);
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // A missing intent or missing extras become an empty Bundle, so the getString calls below
        // return null instead of throwing.
        final Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();

        // Results for other request codes belong to other flows of the host activity and are
        // ignored without touching the callback.
        if(requestCode != this.requestCode) {
            return;
        }

        if(RESULT_SUCCESS == resultCode) {
            // A success without a token extra is still reported as success, with a null token.
            String token = extras.getString(EXTRA_TOKEN);
            PassportLoginResult result = new PassportLoginResult();
            result.setToken(token);
            if(callback != null) {
                callback.onResult(IGGException.noneException(), result);
            }
        } else if(RESULT_ERROR == resultCode) {
            String errorCode = extras.getString(EXTRA_EXCEPTION_CODE);
            IGGException parentException = IGGException.exception(errorCode);
            // Up to 900 or exactly 1000 gives "114101", 901 to 999 gives "114102", 1001 gives
            // "114103", 1002 gives "114104", and anything higher gives "114105"; a missing or
            // non-numeric code parses to 0 and so gives "114101".
            int code = parseErrorCode(errorCode);
            if(code <= 900 || code == 1000) {
                if(callback != null) {
                    callback.onResult(IGGException.exception("114101").underlyingException(parentException), null);
                }
                return;
            } else if(900 < code && code < 1000) {
                if(callback != null) {
                    callback.onResult(IGGException.exception("114102").underlyingException(parentException), null);
                }
            } else if(code > 1000) {
                if(code == INTERNAL_CODE_1001) {
                    if(callback != null) {
                        callback.onResult(IGGException.exception("114103").underlyingException(parentException), null);
                    }
                    return;
                }
                String exceptionCode = code == INTERNAL_CODE_1002 ? "114104" : "114105";
                if(callback != null) {
                    callback.onResult(IGGException.exception(exceptionCode).underlyingException(parentException), null);
                }
            }
        } else if(RESULT_CANCEL == resultCode) {
            if(callback != null) {
                callback.onResult(IGGException.exception("114103").underlyingException(IGGException.exception("114103")), null);
            }
        } else {
            if(callback != null) {
                callback.onResult(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
            }
        }
        // Reached by the success, cancel, fallback, 901–999 and 1002-plus paths; after this, later
        // results find no callback.
        callback = null;
    }

    /**
     * Returns 0 for null, empty or non-numeric input and logs the exception; "1002" gives 1002 and
     * "abc" gives 0.
     */
    public static int parseErrorCode(String errorCode){
        int code = 0;

        try {
            code = Integer.parseInt(errorCode);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return code;
    }
}
