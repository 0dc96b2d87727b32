/*
 * Switches the SDK environment and checks the URLs IGGURLHelper and IGGEnvHelper give afterwards.
 * The environment is static state, so finally restores ENV_PRODUCT for later tests even when an
 * assertion fails.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IGGEnvHelperTest {

    @Test
    public void switchEnvPicksThePortalThatIGGURLHelperGives() {
        try {
            IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_DEV);
            assertEquals("http://accounts.develop.vendor.example/embed/result", IGGURLHelper.getIGGPassportResultURL());
            // The auth URL is a format string filled with the scenario and the timezone.
            assertEquals("http://accounts.develop.vendor.example/embed/entry?scenario=bind&timezone=UTC",
                    String.format(IGGURLHelper.getIGGPassportAuthURL(), "bind", "UTC"));
            IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_TEST);
            assertEquals("https://accounts.sdk.example/", IGGURLHelper.getIGGPassportHost());
            // The unnamed value 7 still gives the same host as ENV_TEST in the auditing URL below.
            IGGEnvHelper.switchEnv(7);
            assertEquals("https://accounts.sdk.example/embed/entry?scenario=sign_in&timezone=UTC&for_audting=1",
                    String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", "UTC", 1));
            assertEquals("https://standby-cgi.sdk.example", IGGEnvHelper.getHTTPSStandbyCGIURL());
        } finally {
            IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_PRODUCT);
        }
    }
}
