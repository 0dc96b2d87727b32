/*
 * Wraps android.util.Log. The print methods write at info or error level only while DEBUG is true,
 * under the fixed TAG unless a tag is passed. The logRelease methods always write at debug level.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.util.Log;

/**
 * This class is used to control logging.
 * Fixed tag :"NETWORK_CHECK_TOOL"
 * The best is use the default tag
 *
 */
public class IGGLogUtils {

    /**
     * The one switch for every print method; no method of this class changes it.
     */
    private static boolean DEBUG = true;

    private static final String TAG = "NETWORK_CHECK_TOOL";

    public static final String TIME_LOG = "timeout";
    public static final String RESULT_LOG = "result";
    public static final String UPLOAD_LOG = "upload";

    public static void printInfo(String message) {
        if (!DEBUG) return;

        Log.i(TAG, message);
    }

    public static void printLongInfo(String message) {
        if (!DEBUG) return;

        StringBuilder builder = new StringBuilder("");
        builder.append(message);

        // Logs in slices of 2000 characters: a 4500-character message gives entries of 2000, 2000
        // and 500 characters, and an empty one logs nothing.
        while(builder.length()>0){
            Log.i(TAG, builder.substring(0, Math.min(2000, builder.length())).toString());
            builder.delete(0, 2000);
        }
    }

    public static void printLongInfo(String tag, String message) {
        if (!DEBUG) return;

        StringBuilder builder = new StringBuilder("");
        builder.append(message);

        while(builder.length()>0){
            Log.i(tag, builder.substring(0, Math.min(2000, builder.length())).toString());
            builder.delete(0, 2000);
        }
    }

    public static void printInfo(String tag, String message) {
        if (!DEBUG) return;

        Log.i(tag, message);
    }

    public static void printError(String message) {
        if (!DEBUG) return;

        Log.e(TAG, message);
    }

    public static void printError(String tag, String message) {
        if (!DEBUG) return;

        Log.e(tag, message);
    }

    /**
     * Ignores DEBUG, so it still logs when the print methods are silent.
     */
    public static void logRelease(String message){
        Log.d(TAG, message);
    }

    public static void logRelease(String tag, String message){
        Log.d(tag, message);
    }
}
