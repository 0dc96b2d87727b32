/*
 * Checks push registration two ways: from MainActivity's "Push registration" button, and directly
 * through IGGPushServiceHelper for two providers that have their own start methods. setUp starts
 * the stub server, forgets the earlier IGGCRM and builds the start activity. The button's outcome
 * is read from the toast it shows, and the providers' outcomes from callbacks that may run on
 * other threads.
 */
package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

/**
 * Push registration with the providers (stand-ins), from the start's "Push registration" and for each provider.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPushServiceHelperTest {
    private Activity start;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        TestCrm.reset();
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void registersWithEachProvider() {
        Steps.find(start.getWindow().getDecorView(), "Push registration").performClick();
        assertEquals("Push registration: registered", Steps.toast("Push registration"));

        List<String> results = new CopyOnWriteArrayList<>();
        IGGPushServiceHelper.startADMPushServer("adm-app", callback("ADM", results));
        IGGPushServiceHelper.startGeTuiPushServer("getui-app", callback("GeTui", results));
        Steps.await(() -> results.size() == 2);
        assertTrue(results.contains("ADM finish") && results.contains("GeTui finish"));
    }

    @Test
    public void gcmFailsAfterOneRetry() {
        // With registerState set to -1, the button's registration is expected to fail. It is set
        // back to 1 in finally so later tests register normally.
        IGGPushNotification.registerState = -1;
        try {
            Steps.find(start.getWindow().getDecorView(), "Push registration").performClick();
            assertEquals("Push registration: failed", Steps.toast("Push registration"));
        } finally {
            IGGPushNotification.registerState = 1;
        }
        // Two broadcasts whose action is the GCM notification class name: the first attempt and
        // its one retry.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> IGGGCMPushNotification.class.getName().equals(i.getAction())).count());
    }

    /**
     * Tags each outcome with the provider's name, so the test can tell which provider finished or
     * failed.
     */
    private static IGGPushServiceHelper.IGGPushServerRegisterCallback callback(String provider, List<String> results) {
        return new IGGPushServiceHelper.IGGPushServerRegisterCallback() {
            @Override
            public void onRegisterFinish() {
                results.add(provider + " finish");
            }

            @Override
            public void onRegisterFail() {
                results.add(provider + " fail");
            }
        };
    }
}
