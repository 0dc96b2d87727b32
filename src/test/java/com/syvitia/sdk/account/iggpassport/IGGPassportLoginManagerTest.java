/*
 * Tests the portal login started from the start screen: openPortal clicks its login button and
 * builds the web view activity from the intent, and result hands the portal's result back to the
 * start and reads the toast the login callback shows. resultOf skips the page by giving the web
 * view client a result URL with a chosen query, so each code's mapping can be checked. The fields
 * hold the latest portal only, so openPortal must run before each result.
 */
package com.syvitia.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGGPassportLoginManagerTest {
    /**
     * Set by setUp and openPortal; each openPortal overwrites the last four, so result always
     * speaks of the newest portal.
     */
    private MainActivity start;
    private Intent opened;
    private IGGPassportWebViewActivity portal;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The start's login button, and the portal it opens. */
    private void openPortal() {
        Steps.find(start.getWindow().getDecorView(), "Account login").performClick();
        opened = shadowOf(start).getNextStartedActivity();
        portal = Robolectric.buildActivity(IGGPassportWebViewActivity.class, opened).setup().get();
        web = portal.findViewById(R.id.wv_auth_content);
    }

    /** The portal's result given back to the start: what the login callback shows. */
    private String result() {
        assertTrue(portal.isFinishing());
        // receiveResult pairs the result with the intent the start launched, so the start's result
        // handling sees its own request.
        shadowOf(start).receiveResult(opened, shadowOf(portal).getResultCode(), shadowOf(portal).getResultIntent());
        // The callback's toast is shown only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return Steps.toast("Login:");
    }

    private String resultOf(String query) {
        openPortal();
        // Acts as if the page navigated to the result URL, which makes the portal finish with that
        // outcome.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IGGURLHelper.getIGGPassportResultURL() + "?" + query);
        return result();
    }

    @Test
    public void signingInOnThePortalGivesTheStartAToken() throws Exception {
        openPortal();
        // Only the prefix is checked, because the timezone comes from the device.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.sdk.example/embed/entry?scenario=sign_in&timezone="));
        assertEquals("1051029902", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Game-Id"));
        assertTrue(Steps.follow(web, "Sign in"));
        // The token that comes back is 32 lowercase hex characters.
        assertTrue(result().matches("Login: token [0-9a-f]{32}"));
    }

    @Test
    public void errorCodesAndCancelReachTheCallback() {
        assertEquals("Login: token t1", resultOf("code=0&msg=ok&token=t1"));
        // The message joins an SDK code chosen from the portal's code with that code: 950 gives
        // 114102-950, 1002 gives 114104-1002, 1500 gives 114105-1500.
        assertEquals("Login: error 114102-950", resultOf("code=950&msg=failed"));
        assertEquals("Login: error 114104-1002", resultOf("code=1002&msg=failed"));
        assertEquals("Login: error 114105-1500", resultOf("code=1500&msg=failed"));
        openPortal();
        portal.findViewById(R.id.rl_back).performClick();
        // The back button counts as a cancel, with 114103 in both halves.
        assertEquals("Login: error 114103-114103", result());
    }

    @Test
    public void thePortalLoadsNoPlainHttpIntoItsSecurePage() {
        openPortal();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void otherErrorCodesAndAResultWithoutDataReachTheCallback() {
        // Codes without their own mapping, such as 500 and 1000, fall into 114101.
        assertEquals("Login: error 114101-500", resultOf("code=500&msg=failed"));
        assertEquals("Login: error 114101-1000", resultOf("code=1000&msg=failed"));
        openPortal();
        // Finishing as canceled without any data also gives 114101 in both halves.
        portal.setResult(Activity.RESULT_CANCELED);
        portal.finish();
        assertEquals("Login: error 114101-114101", result());
    }
}
