/*
 * The SDK version string that request headers and the user agent carry.
 */
package com.syvitia.util;

public class VersionUtil {
    private static final String IGG_SDK_VERSION = "1.0.0";

    public static String getIGGSDKVersion() {
        return IGG_SDK_VERSION;
    }
}
