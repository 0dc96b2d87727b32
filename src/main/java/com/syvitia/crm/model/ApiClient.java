/*
 * Sends the SDK's own HTTP requests to the server-center base URL through one shared HttpFlow,
 * adding an API-version header to each call. Every request method builds the URL as base +
 * apiVersionPath + path, merges the default headers with the caller's, hands the call to HttpFlow
 * asynchronously and adapts its byte-array callback to this package's string ResponseCallback.
 * Callers normally go through getInstance; setInstance swaps the shared object, and release shuts
 * its HTTP client down and clears it so the next getInstance builds a fresh client.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.common.http.HttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.UrlUtils;
import com.syvitia.crm.ext.server_center.IGGCRMServerCenterSelector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private static final String HEADER_API_VERSION = "X-IGGCRM-API";
    private static final String HEADER_API_VERSION_VALUE = "1.1.0";
    /**
     * Public so BaseModel.getCommonHeaders can fill these three headers; ApiClient itself never
     * sets them.
     */
    public static final String HEADER_GAME_ID = "X-IGGCRM-GAMEID";
    public static final String HEADER_SESSION = "X-IGGCRM-SESSION";
    public static final String HEADER_DEVICE_ID = "X-IGGCRM-DEVICEID";

    /**
     * Assigned only in the constructor, so after release this object keeps a shut-down client and
     * getInstance must be called again for a working one.
     */
    private HttpFlow httpClient;
    private static ApiClient instance;

    /**
     * Filled once in the constructor and only read afterwards; each request copies it into a fresh
     * map.
     */
    private Map<String, String> defaultHeaders;

    public ApiClient() {
        httpClient = new HttpFlow();

        defaultHeaders = new HashMap<>();
        defaultHeaders.put(HEADER_API_VERSION, HEADER_API_VERSION_VALUE);
    }

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the shared instance without locking; passing null makes the next getInstance create
     * a new client.
     */
    public static void setInstance(ApiClient apiClient) {
        ApiClient.instance = apiClient;
    }

    public void getRequest(String apiVersionPath, String path, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) throws IOException {
        // The base URL is read from the server-center selector on every call, so a server change
        // applies to the next request; params are handed to UrlUtils.buildUrl along with the
        // joined URL.
        final String url = UrlUtils.buildUrl(IGGCRMServerCenterSelector.sharedInstance().getServerCenterURL() + apiVersionPath + path, params);
        IGGLogUtils.printInfo("get request url:" + url);
        Map<String, String> newHeaders = new HashMap<>();
        // Defaults go in first so a caller header with the same name replaces them; a caller
        // sending X-IGGCRM-API would override 1.1.0. A null or empty map leaves only the defaults.
        newHeaders.putAll(defaultHeaders);
        if (null != headers && headers.size() > 0) {
            newHeaders.putAll(headers);
        }
        httpClient.getAsync(url, newHeaders, new com.syvitia.crm.common.http.ResponseCallback(){

            @Override
            public void onSuccess(byte[] response) {
                // The body is decoded with the platform default charset; the same adapter is
                // repeated in each request method below.
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("url:" + url + "--http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void postJson(String apiVersionPath, String path, Map<String, String> headers, String jsonStr, ResponseCallback callback) throws IOException {
        // Nothing is appended to the URL here; the JSON body carries the data and is logged in
        // full through printLongInfo.
        final String url = UrlUtils.buildUrl(IGGCRMServerCenterSelector.sharedInstance().getServerCenterURL() + apiVersionPath + path, null);
        IGGLogUtils.printInfo("post request url:" + url);
        IGGLogUtils.printLongInfo("post param:" + jsonStr);
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(defaultHeaders);
        if (null != headers && headers.size() > 0) {
            newHeaders.putAll(headers);
        }
        httpClient.postBodyAsync(url, newHeaders, jsonStr, new com.syvitia.crm.common.http.ResponseCallback(){

            @Override
            public void onSuccess(byte[] response) {
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("url:" + url + "--http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void postForm(String apiVersionPath, String path, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) throws IOException {
        // params travel to HttpFlow as form fields rather than on the URL, which is why buildUrl
        // receives null.
        final String url = UrlUtils.buildUrl(IGGCRMServerCenterSelector.sharedInstance().getServerCenterURL() + apiVersionPath + path, null);
        IGGLogUtils.printInfo("post request url:" + url);
        IGGLogUtils.printLongInfo("post param:" + params);
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(defaultHeaders);
        if (null != headers && headers.size() > 0) {
            newHeaders.putAll(headers);
        }
        httpClient.postFormAsync(url, newHeaders, params, new com.syvitia.crm.common.http.ResponseCallback(){
            @Override
            public void onSuccess(byte[] response) {
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("url:" + url + "--http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void postWithOptions(String apiVersionPath, String path, Map<String, String> headers, Map<String, String> params, Map<String, String> files, int outTime, ResponseCallback callback) throws IOException {

        // outTime goes straight to postMultipartAsync and files is a separate string map beside
        // the form fields; unlike the other posts, params are not logged.
        final String url = UrlUtils.buildUrl(IGGCRMServerCenterSelector.sharedInstance().getServerCenterURL() + apiVersionPath + path, null);
        IGGLogUtils.printInfo("post request url:" + url);
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(defaultHeaders);
        if (null != headers && headers.size() > 0) {
            newHeaders.putAll(headers);
        }
        httpClient.postMultipartAsync(url, newHeaders, params, files, outTime, new com.syvitia.crm.common.http.ResponseCallback(){
            @Override
            public void onSuccess(byte[] response) {
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("url:" + url + "--http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Shuts down this object's HttpFlow and clears the shared reference even if this object is not
     * the one getInstance currently returns.
     */
    public void release() {
        httpClient.shutdown();
        ApiClient.instance = null;
    }
}
