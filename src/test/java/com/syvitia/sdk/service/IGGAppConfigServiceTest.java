/*
 * Tests how IGGAppConfigService loads a named app config against the stub server: the order of
 * addresses it tries, its fallback to a cached copy, the notification it posts on success, and how
 * a late static answer and a timeout fallback are reconciled. The load helper waits until the
 * callback hands back an error object, which comes even on success (isNone), so both fields are
 * set when it returns. Hosts listed in StubServer.DOWN fail, and the teardown clears that list so
 * later tests can reach every host.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGRequestHeaders;
import com.syvitia.util.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import demo.MainActivity;
import demo.Steps;
import stubserver.AppConfigCdn;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGGAppConfigServiceTest {
    private IGGException error;
    private IGGAppConfig config;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Setting up the start initialises the SDK and the session, as MainActivityTest checks.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        StubServer.DOWN.clear();
    }

    private void load(String name) {
        // Cleared so the wait ends on this load's answer; config is not cleared, but the callback
        // overwrites it.
        error = null;
        new IGGAppConfigService().load(name, (e, c) -> {
            error = e;
            config = c;
        });
        Steps.await(() -> error != null);
    }

    @Test
    public void loadsFromTheStaticCdnWithTheServersTimeAndPostsTheConfig() {
        int[] posted = {0};
        IGGNotificationCenter.NotificationObserver observer = n -> posted[0]++;
        IGGNotificationCenter.sharedInstance().addObserver(IGGAppConfigService.APP_CONFIG_NOTIFICATION_NAME, observer);
        try {
            load("compliance");
        } finally {
            // Removed in finally so the shared notification center does not count posts from later
            // tests.
            IGGNotificationCenter.sharedInstance().removeObserver(IGGAppConfigService.APP_CONFIG_NOTIFICATION_NAME, observer);
        }
        assertTrue(error.isNone());
        assertEquals("static-cdn.sdk.example", AppConfigCdn.lastServed);
        assertTrue(config.getRawString().contains("\"antiAddiction\": 1"));
        assertFalse(config.isLocalConfig());
        // The server timestamp is in seconds, hence the division; a minute's slack covers the run.
        assertTrue(Math.abs(config.getServerTimestamp() - System.currentTimeMillis() / 1000) < 60);
        assertEquals(1, posted[0]);
    }

    @Test
    public void fallsBackToTheNextAddressThenToTheCache() {
        StubServer.DOWN.add("static-cdn.sdk.example");
        // With the static host down, the dynamic host serves the config.
        load("compliance");
        assertEquals("dynamic-cdn.sdk.example", AppConfigCdn.lastServed);
        String served = config.getRawString();

        // With all three hosts down, the service answers with the copy cached by the previous load
        // and flags it as local.
        StubServer.DOWN.add("dynamic-cdn.sdk.example");
        StubServer.DOWN.add("appconf.sdk.example");
        load("compliance");
        assertTrue(error.isNone());
        assertEquals(served, config.getRawString());
        assertTrue(config.isLocalConfig());

        // Nothing was ever loaded under this name, so no cache exists and the load fails with this
        // code and a null config.
        load("never-loaded");
        assertEquals("10-100101-101", error.getReadableUniqueCode());
        assertNull(config);
    }

    @Test
    public void aStaticAnswerThatComesWithItsTimeoutLoadsTheNextAddressOnce() throws Exception {
        StubServer.DOWN.add("static-cdn.sdk.example");
        CountDownLatch timedOut = new CountDownLatch(1), answered = new CountDownLatch(1);
        List<String> requested = new CopyOnWriteArrayList<>();
        List<IGGAppConfig> reported = new CopyOnWriteArrayList<>();
        new IGGAppConfigService() {
            @Override
            protected AsyncTask getRequest(String url, Map<String, String> params, int timeout, IGGRequestHeaders headers,
                                           HeadersRequestListener listener) {
                requested.add(url);
                // Only the request made on the timer's thread, the timeout's fallback, is held
                // here until the static answer has been handed over.
                if (Thread.currentThread().getName().startsWith("Timer")) {
                    // the timer's next step waits while the static address's answer is handed over
                    timedOut.countDown();
                    try {
                        answered.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getRequest(url, params, timeout, headers, listener);
            }
        }.load("compliance", (e, c) -> reported.add(c));
        // Allows up to 8 seconds for the timeout to fire its fallback.
        assertTrue(timedOut.await(8, TimeUnit.SECONDS));
        // Runs the main looper's pending work, the static address's answer, while the fallback
        // request is held.
        shadowOf(Looper.getMainLooper()).idle();
        answered.countDown();
        Steps.await(() -> !reported.isEmpty());
        // A condition that never holds lets 500 ms pass, so a second report would arrive in time
        // to be counted.
        Steps.within(500, () -> false);
        assertEquals(1, requested.size()); // the dynamic address (the static one is asked through super)
        // Only one of the two answers reaches the listener.
        assertEquals(1, reported.size());
    }
}
