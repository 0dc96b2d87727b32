/*
 * Thin wrappers over android.util.Log that use a default tag and a DEBUG switch. When DEBUG is
 * false, printInfo, printLongInfo and printError write nothing, while logRelease and logItems
 * always write at debug level. printLongInfo splits long text into chunks, and logItems formats
 * alternating key and value arguments.
 */
package com.syvitia.crm.common.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class IGGLogUtils {

    private static final String TAG = "IGGCRM";

    /**
     * Not final and never changed here, so each of the gated methods logs.
     */
    private static boolean DEBUG = true;

    public static void printInfo(String msg) {
        if (!DEBUG) {
            return;
        }

        Log.i(TAG, msg);
    }

    /**
     * 按每段2000字符分段打印较长的日志
     */
    public static void printLongInfo(String info) {
        if (!DEBUG) {
            return;
        }

        StringBuilder sb = new StringBuilder("");
        sb.append(info);

        // Each pass logs up to 2000 characters and deletes them, so a 4500-character message
        // prints as 2000, 2000 and 500 characters; an empty message prints nothing.
        int length = 2000;
        while (sb.length() > 0) {
            String item = sb.substring(0, Math.min(length, sb.length()));
            Log.i(TAG, item);
            sb.delete(0, length);
        }
    }

    public static void printInfo(String tag, String msg) {
        if (!DEBUG) {
            return;
        }

        Log.i(tag, msg);
    }

    public static void printError(String msg) {
        if (!DEBUG) {
            return;
        }

        Log.e(TAG, msg);
    }

    public static void printError(String tag, String msg) {
        if (!DEBUG) {
            return;
        }

        Log.e(tag, msg);
    }

    public static void logRelease(String msg) {
        Log.d(TAG, msg);
    }

    public static void logRelease(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logItems(String tag, String msg, Object... items) {
        if (items == null) {
            return;
        }

        int count = items.length;
        // An odd number of items logs nothing at all. Pairs are appended as "key, value" with
        // nothing between pairs, so ("a", 1, "b", 2) adds "a, 1b, 2" after msg.
        if (count % 2 != 0) {
            return;
        }

        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < count / 2; i++) {
            sb.append(items[i * 2]);
            sb.append(", ");
            sb.append(items[i * 2 + 1]);
        }

        Log.d(tag, msg + sb.toString());
    }
}
