/*
 * Checks what launching the start leaves behind: the activity stored as the static instance, the
 * SDK bound to its application with the game id, secret key, server and character it configured, a
 * guest device id, the session of account 1000001, a profile creation time, and a shown content
 * view.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsUpTheSdkAndTheSessionAndShowsItsScreen() {
        // try-with-resources closes the controller once the checks are done.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertSame(activity, MainActivity.getInst());

            IGGSDK sdk = IGGSDK.sharedInstance();
            assertSame(activity.getApplication(), sdk.getApplication());
            assertEquals("1051029902", sdk.getGameId());
            assertEquals("eldetia-secret-key", sdk.getSecretKey());
            assertEquals(1, sdk.getGameDelegate().getServerInfo().getServerId());
            assertEquals("Hero", sdk.getGameDelegate().getCharacter().getCharName());
            assertNotNull(sdk.getDeviceRegisterId().toGuestDeviceId());

            assertEquals("1000001", IGGSession.currentSession.getIGGId());
            assertEquals("eldetia-access-key", IGGSession.currentSession.getAccesskey());
            assertNotNull(IGGAppProfile.sharedInstance().getCreateAtTime());

            assertTrue(activity.findViewById(android.R.id.content).isShown());
        }
    }
}
