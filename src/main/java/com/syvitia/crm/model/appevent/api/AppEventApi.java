/*
 * Reports one in-app event by serializing it with Gson and posting it as JSON through ApiClient
 * with the common headers. The reply is parsed only so handleResult can log an error or broadcast
 * the error dialog; the caller hears just success or failure.
 */
package com.syvitia.crm.model.appevent.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.BaseModel;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.appevent.bean.AppEvent;
import com.syvitia.crm.model.appevent.callback.AppEventCallback;
import com.syvitia.crm.model.bean.ResultData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class AppEventApi extends BaseModel{
    private static final String NEW_EVENT_PATH = "/in_app_event/new";

    public void reportEvent(AppEvent event, final AppEventCallback callback) {
        try {
            Map<String,String> header = getCommonHeaders();
            // Added to the fresh map from getCommonHeaders, so it affects only this request.
            header.put("Content-Type", "application/json");
            Gson gson = new Gson();
            String json = gson.toJson(event);

            ApiClient.getInstance().postJson(API_VERSION_PATH, NEW_EVENT_PATH, header, json, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<String>> result = null;
                    try {
                        result = gson.fromJson(response, new TypeToken<ResultData<ArrayList<String>>>() {}.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // callback.onSuccess runs after every server reply whatever its status; a JSON
                    // syntax error leaves result null, which handleResult accepts and returns null
                    // for.
                    handleResult(result);
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while starting the request reaches the caller through the same
            // onFailure as transport errors.
            callback.onFailure(e);
        }
    }
}
