/*
 * Maps the current environment to passport and standby CGI base URLs. switchEnv sets one static
 * value that every EnvUrls.getURL reads, so a switch changes the result of all getters from then
 * on. The passport auth URLs come back as format strings whose placeholders the caller fills.
 */
package com.syvitia.sdk;

public final class IGGEnvHelper {
    public static final int ENV_PRODUCT = 0;
    public static final int ENV_DEV = 1;
    public static final int ENV_TEST = 2;

    /**
     * Defaults to 0, ENV_PRODUCT, until switchEnv is called.
     */
    private static int currentEnv;

    private static final EnvUrls passportUrls = new EnvUrls(
            //dev-->test-->product
            "http://accounts.develop.vendor.example/",
            "https://accounts.sdk.example/",
            "https://accounts.sdk.example/"
    );

    private static final String AUTH_PATH_FORMAT = "embed/entry?scenario=%s&timezone=%s";
    /**
     * Placeholders are two strings and then an integer, as in String.format(url, scenario,
     * timezone, 1).
     */
    private static final String AUTH_AUDITING_PATH_FORMAT = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    private static final String RESULT_PATH = "embed/result";

    private static final EnvUrls standbyHttpsUrls = new EnvUrls(
            "https://standby-cgi.sdk.example",
            "https://standby-cgi.sdk.example",
            "https://standby-cgi.sdk.example");

    private static final EnvUrls standbyHttpUrls = new EnvUrls(
            "http://standby-cgi.sdk.example",
            "http://standby-cgi.sdk.example",
            "http://standby-cgi.sdk.example");


    public static void switchEnv(int env) {
        IGGEnvHelper.currentEnv = env;
    }

    public static String getIGGPassportHost() {
        return passportUrls.getURL();
    }

    public static String getIGGPassportAuthURL() {
        // The passport host ends in a slash and the paths have none, so plain concatenation joins
        // them with exactly one slash.
        return getIGGPassportHost() + AUTH_PATH_FORMAT;
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return getIGGPassportHost() + AUTH_AUDITING_PATH_FORMAT;
    }

    public static String getIGGPassportResultURL() {
        return getIGGPassportHost() + RESULT_PATH;
    }

    public static String getHTTPSStandbyCGIURL() {
        return standbyHttpsUrls.getURL();
    }

    public static String getHTTPStandbyCGIURL() {
        return standbyHttpUrls.getURL();
    }

    public static class EnvUrls {
        String devUrl;
        String testUrl;
        String productUrl;

        /**
         * Argument order is dev, test, product, not the order of the ENV_ constants.
         */
        public EnvUrls(String devUrl, String testUrl, String productUrl) {
            this.devUrl = devUrl;
            this.testUrl = testUrl;
            this.productUrl = productUrl;
        }

        public String getURL() {
            if (IGGEnvHelper.currentEnv == ENV_PRODUCT) {
                return productUrl;
            } else if (IGGEnvHelper.currentEnv == ENV_DEV) {
                return devUrl;
            } else if (IGGEnvHelper.currentEnv == ENV_TEST) {
                return testUrl;
            }

            // Any other value, such as 7, falls back to the product URL.
            return productUrl;
        }
    }
}
