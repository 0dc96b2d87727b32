/*
 * Checks that profiles keep the first start and the last login in storage shared by every instance
 * and post each first-time notification once. The observer is added to the shared notification
 * center and removed in finally, so it does not catch posts from other tests.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGAppProfileTest {

    @Test
    public void recordsTheFirstStartAndTheLastLoginAndPostsEachOnce() {
        // The SDK gets the Robolectric application before any profile is created.
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        List<String> posted = new ArrayList<>();
        IGGNotificationCenter.NotificationObserver observer = n -> posted.add(n.getName());
        IGGNotificationCenter center = IGGNotificationCenter.sharedInstance();
        center.addObserver("FIRST_START_UP", observer);
        center.addObserver("FIRST_LOGIN", observer);
        try {
            IGGAppProfile first = new IGGAppProfile();
            first.initialize();
            // The login is recorded twice and a second profile is initialised, yet each name must
            // appear once: neither the second login nor the second initialize posts again.
            first.updateLastLoginTime();
            first.updateLastLoginTime();
            IGGAppProfile next = new IGGAppProfile();
            next.initialize();

            assertTrue(first.isInitializedJustNow());
            assertFalse(next.isInitializedJustNow());
            assertEquals(Arrays.asList("FIRST_START_UP", "FIRST_LOGIN"), posted);
            // The second profile reads the create time the first one stored instead of making its
            // own.
            assertEquals(first.getCreateAtTime(), next.getCreateAtTime());
            assertNotNull(next.getLastLoginTime());
        } finally {
            center.removeObserver("FIRST_START_UP", observer);
            center.removeObserver("FIRST_LOGIN", observer);
        }
    }
}
