package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        StubServer.DOWN.clear();
    }

    private void load(String name) {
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
            IGGNotificationCenter.sharedInstance().removeObserver(IGGAppConfigService.APP_CONFIG_NOTIFICATION_NAME, observer);
        }
        assertTrue(error.isNone());
        assertEquals("static-cdn.sdk.example", AppConfigCdn.lastServed);
        assertTrue(config.getRawString().contains("\"antiAddiction\": 1"));
        assertFalse(config.isLocalConfig());
        assertTrue(Math.abs(config.getServerTimestamp() - System.currentTimeMillis() / 1000) < 60);
        assertEquals(1, posted[0]);
    }

    @Test
    public void fallsBackToTheNextAddressThenToTheCache() {
        StubServer.DOWN.add("static-cdn.sdk.example");
        load("compliance");
        assertEquals("dynamic-cdn.sdk.example", AppConfigCdn.lastServed);
        String served = config.getRawString();

        StubServer.DOWN.add("dynamic-cdn.sdk.example");
        StubServer.DOWN.add("appconf.sdk.example");
        load("compliance");
        assertTrue(error.isNone());
        assertEquals(served, config.getRawString());
        assertTrue(config.isLocalConfig());

        load("never-loaded");
        assertEquals("10-100101-101", error.getReadableUniqueCode());
        assertNull(config);
    }
}
