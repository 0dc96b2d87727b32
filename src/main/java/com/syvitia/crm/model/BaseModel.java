/*
 * Base for the API classes: supplies the "/v2" prefix, builds the per-user identity headers from
 * the CRM delegate, and unwraps a parsed ResultData into its payload or a logged error.
 */
package com.syvitia.crm.model;

import android.content.Context;
import android.content.Intent;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.bean.ResultData;

import java.util.HashMap;
import java.util.Map;

public class BaseModel {
    protected static final String API_VERSION_PATH = "/v2";

    /**
     * Returns the payload only for status 200; a null result and any other status both give null.
     * Example: status 400 with error code 4003 broadcasts the error-dialog intent when an
     * application context exists, logs code and message, and returns null.
     */
    protected <T> T handleResult(ResultData<T> result) {
        T data = null;
        if (result != null) {
            if (result.getStatus() == 200) {
                data = result.getData();
            } else {
                if(result.getError().getCode() == 4003){ // show error dialog
                    Context context = IGGCRM.getApplicationContext();
                    if (context != null) {
                        Intent intent = new Intent();
                        intent.setAction("Show_Error_Dialog_FAQContainerActivity");
                        intent.putExtra("error_code", result.getError().getCode());
                        context.sendBroadcast(intent);
                    }
                }
                IGGLogUtils.logRelease("error code:" + result.getError().getCode() + ",error message:" + result.getError().getMessage());
            }
        }
        return data;
    }

    /**
     * Builds a new map on every call, so callers may add to it, as AppEventApi does with
     * Content-Type; null delegate values become empty strings so all three headers are always
     * present.
     */
    protected Map<String, String> getCommonHeaders() {
        Map<String, String> header = new HashMap<>();
        String gameId = IGGCRM.getIGGCRMDelegate().getGameId();
        String session = IGGCRM.getIGGCRMDelegate().getAccesskey();
        String deviceId = IGGCRM.getIGGCRMDelegate().getDeviceRegisterId();
        IGGLogUtils.printInfo("gameId:" + gameId + " ,deviceId:" + deviceId);
        header.put(ApiClient.HEADER_GAME_ID, null == gameId ? "" : gameId);
        header.put(ApiClient.HEADER_SESSION, null == session ? "" : session);
        header.put(ApiClient.HEADER_DEVICE_ID, null == deviceId ? "" : deviceId);
        return header;
    }
}
