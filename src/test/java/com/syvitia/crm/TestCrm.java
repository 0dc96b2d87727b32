package com.syvitia.crm;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test support: IGGCRM is a process singleton that keeps its first context, while each Robolectric test runs in a
 * new application.
 */
public final class TestCrm {

    /** Forgets the IGGCRM of earlier tests, so the next sharedInstance takes this test's context. */
    public static void reset() throws Exception {
        Field crm = IGGCRM.class.getDeclaredField("iggCRM");
        crm.setAccessible(true);
        crm.set(null, null);
    }

    /** This test's IGGCRM, with a delegate naming this game and session (returned). */
    public static IGGCRMDelegate player(final String gameId, final String session) throws Exception {
        reset();
        IGGCRMDelegate delegate = new DefaultCRMDelegate() {
            @Override
            public String getGameId() {
                return gameId;
            }

            @Override
            public String getAccesskey() {
                return session;
            }

            @Override
            public String getDeviceRegisterId() {
                return "device-1";
            }

            @Override
            public String getPhotoSelectorFileproviderAuthority() {
                return "eldetia.game.fileprovider";
            }
        };
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).setIGGCRMDelegate(delegate);
        return delegate;
    }
}
