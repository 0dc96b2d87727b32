/*
 * Issues GET requests to two fixed base URLs, independent of the server-center selector, through
 * its own HttpFlow. Each method appends params to its base URL plus path, sends the request
 * asynchronously and adapts the byte-array reply to the string ResponseCallback. Shared access
 * follows the same getInstance and setInstance pattern as ApiClient, but this class has no release
 * method, so its HttpFlow is never shut down from here.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.common.http.HttpFlow;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.UrlUtils;

import java.io.IOException;
import java.util.Map;

public class ExternalApiClient {
    private static final String SUPPORT_BASE_URL = "http://support.example/module/service";
    private static final String PAY_BASE_URL = "http://pay-fb.example";
    private HttpFlow httpClient;
    private static ExternalApiClient instance;

    public ExternalApiClient() {
        httpClient = new HttpFlow();
    }

    /**
     * Double-checked creation under the class lock, as in ApiClient.
     */
    public static ExternalApiClient getInstance() {
        if (instance == null) {
            synchronized (ExternalApiClient.class) {
                if (instance == null) {
                    instance = new ExternalApiClient();
                }
            }
        }

        return instance;
    }

    public static void setInstance(ExternalApiClient apiClient) {
        ExternalApiClient.instance = apiClient;
    }

    public void getSupportRequest(String path, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) throws IOException {
        final String url = UrlUtils.buildUrl(SUPPORT_BASE_URL + path, params);
        IGGLogUtils.printInfo("get request url:" + url);
        // A null header map goes to HttpFlow, so unlike ApiClient no version or identity headers
        // accompany these requests.
        httpClient.getAsync(url, null, new com.syvitia.crm.common.http.ResponseCallback(){

            @Override
            public void onSuccess(byte[] response) {
                // Decoded with the platform default charset; unlike ApiClient the log line does
                // not repeat the URL.
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void getPayRequest(String path, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) throws IOException {
        // Same flow as getSupportRequest, differing only in the base URL.
        final String url = UrlUtils.buildUrl(PAY_BASE_URL + path, params);
        IGGLogUtils.printInfo("get request url:" + url);
        httpClient.getAsync(url, null, new com.syvitia.crm.common.http.ResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                String stringResponse = new String(response);
                IGGLogUtils.printInfo("http get Response:" + stringResponse);
                callback.onSuccess(stringResponse);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
