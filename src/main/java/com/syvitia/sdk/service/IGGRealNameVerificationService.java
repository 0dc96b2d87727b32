/*
 * requestState sends the account's key, ID and game ID, then turns the answer into either a result
 * or an error under one of three codes, never both. The listener runs on the main thread.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.codes.ResultCodes;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the real-name service for the verification state of an account. Errors: 290101 the request failed, 290102
 * the service answered an error code (beneath), 290103 the answer could not be read.
 */
public class IGGRealNameVerificationService extends IGGService {
    private static final String STATE_URL = "https://verify.example/cn/state";

    public void requestState(String accessKey, String iggId, String gameId, final IGGVerificationStateListener listener) {
        getRequest(STATE_URL, params("signed_key", accessKey, "m_id", iggId, "g_id", gameId), 10000, new IGGDefaultRequestHeaders(), (error, headers, content) -> {
            // A failed request keeps the transport error beneath ERROR_CODE_1.
            if (error.isOccurred()) {
                listener.onResult(IGGException.exception(ResultCodes.ERROR_CODE_1).underlyingException(error), null);
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                // getInt throws JSONException for a missing or non-numeric field, which lands in
                // ERROR_CODE_3 below.
                int code = json.getInt("code");
                if (code != 0) {
                    // The service's own code, e.g. 5, goes beneath as an exception with code "5".
                    listener.onResult(IGGException.exception(ResultCodes.ERROR_CODE_2)
                            .underlyingException(IGGException.exception(String.valueOf(code))), null);
                    return;
                }
                IGGRealNameVerificationState[] states = IGGRealNameVerificationState.values();
                int state = json.getInt("state");
                IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();
                // The number indexes the enum in declaration order: 2 gives Authorized, and a
                // value outside 0..2, e.g. 3, leaves the state null.
                result.setState(state >= 0 && state < states.length ? states[state] : null);
                // Missing optional fields read as false or 0 instead of failing.
                result.setMinor(json.optBoolean("minor"));
                result.setJuvenilesLevel(json.optInt("juveniles_level"));
                result.setHoliday(json.optBoolean("holiday"));
                listener.onResult(IGGException.noneException(), result);
            } catch (JSONException e) {
                listener.onResult(IGGException.exception(ResultCodes.ERROR_CODE_3), null);
            }
        });
    }
}
