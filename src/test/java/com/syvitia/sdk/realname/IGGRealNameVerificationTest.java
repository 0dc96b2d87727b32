/*
 * Walks through the start's real-name buttons against the stub server. The state button toasts the
 * verification result. The verification button opens a dialog whose WebView loads the verify page
 * for the current session, and that page's back button closes the dialog again.
 */
package com.syvitia.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationTest {

    @Test
    public void theStartAsksTheStateThenShowsAndClosesThePanel() throws Exception {
        StubServer.start();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = start.getWindow().getDecorView();

        Steps.find(screen, "Real-name state").performClick();
        assertEquals("Real-name state: IGGRealNameVerificationResult{state=IGGRealNameVerificationAuthorized, isMinor=true,"
                + " juvenilesLevel=1, isHoliday=false}", Steps.toast("Real-name state:"));

        Steps.find(screen, "Real-name verification").performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        WebView web = panel.findViewById(R.id.wv_auth_content);
        // The URL carries the session's access key, the account id and the game id as the start
        // set them.
        assertEquals("https://verify.example/cn/user?signed_key=eldetia-access-key&m_id=1000001&g_id=1051029902",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(Steps.page(web).contains("Account 1000001 of game 1051029902: verified."));

        panel.findViewById(R.id.rl_back).performClick();
        // The dismissal runs through the main looper, so the looper is idled before the panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals("Real-name panel: closed", Steps.toast("Real-name panel:"));
    }
}
