/*
 * Adds LowVersionCRMFragment to a newly set-up IGGContainerActivity and checks that its web view
 * loads the support page, with the session key and the mobile flag in the query, and that the
 * container title is set. The player is set before the activity is built, so the page address
 * carries that session.
 */
package com.syvitia.crm.ext.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.module.IGGContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowVersionCRMFragmentTest {

    @Test
    public void addedToTheContainerItLoadsThePlayersSupportPage() throws Exception {
        TestCrm.player("1051029902", "low-version");
        IGGContainerActivity container = Robolectric.buildActivity(IGGContainerActivity.class).setup().get();
        container.addFragment(new LowVersionCRMFragment(), true);
        // Idling the main looper commits the fragment transaction and runs its view set-up before
        // the web view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = container.findViewById(R.id.wv_crm_content);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://support.example/game/service/YOUR_GAME_ID?signed_key=low-version&mobile=1"));
        assertEquals("IGGCRM", ((android.widget.TextView) container.findViewById(R.id.tv_title)).getText().toString());
    }
}
