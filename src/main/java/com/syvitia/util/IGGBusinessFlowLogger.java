package com.syvitia.util;

import android.util.Log;

/**
 * Logs the steps of the SDK's business flows under one tag.
 */
public class IGGBusinessFlowLogger {
    private static final String TAG = "IGGBusinessFlow";

    public static void logi(String flow, String message) {
        // Lines read "flow: message" under one tag, so filtering by the tag shows every flow.
        Log.i(TAG, flow + ": " + message);
    }

    public static void logw(String flow, String message) {
        Log.w(TAG, flow + ": " + message);
    }
}
