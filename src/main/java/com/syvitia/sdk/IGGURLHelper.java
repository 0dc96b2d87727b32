package com.syvitia.sdk;

/**
 * The addresses the SDK's services call: the account portal's (those of IGGEnvHelper, for the current env) and the
 * app config's, on the static CDN, the dynamic CDN and the direct address.
 */
public final class IGGURLHelper {
    /**
     * Each host ends in "/" because the path format starts without one.
     */
    private static final String STATIC_CDN_HOST = "https://static-cdn.sdk.example/";
    private static final String DYNAMIC_CDN_HOST = "https://dynamic-cdn.sdk.example/";
    private static final String DIRECT_HOST = "https://appconf.sdk.example/";
    private static final String APP_CONFIG_PATH_FORMAT = "appconf/%s/%s";

    private IGGURLHelper() {
    }

    public static String getIGGPassportHost() {
        return IGGEnvHelper.getIGGPassportHost();
    }

    public static String getIGGPassportAuthURL() {
        return IGGEnvHelper.getIGGPassportAuthURL();
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return IGGEnvHelper.getIGGPassportAuthURLWtihAudting();
    }

    public static String getIGGPassportResultURL() {
        return IGGEnvHelper.getIGGPassportResultURL();
    }

    /**
     * The config of this name for the game, on the static or the dynamic CDN.
     */
    public static String getAppConfigURL(String name, IGGSDKConstant.IGGAppConfigContentFormat format,
                                         IGGSDKConstant.CDNType cdnType) {
        // A null cdnType falls to the static CDN.
        String host = cdnType == IGGSDKConstant.CDNType.DYNAMIC_ADDRESS ? DYNAMIC_CDN_HOST : STATIC_CDN_HOST;
        return host + String.format(APP_CONFIG_PATH_FORMAT, IGGSDK.sharedInstance().getGameId(), name);
    }

    /**
     * The config of this name for the game, on the direct address.
     */
    public static String getAppConfigURL(String name, IGGSDKConstant.IGGAppConfigContentFormat format) {
        return DIRECT_HOST + String.format(APP_CONFIG_PATH_FORMAT, IGGSDK.sharedInstance().getGameId(), name);
    }
}
