package com.syvitia.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import demo.Steps;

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

    /** This test's IGGCRM initialised for this game and session, as the start does; waits (20 s at most) for its init. */
    public static void init(String gameId, String session) throws Exception {
        IGGCRMDelegate delegate = player(gameId, session);
        CompletableFuture<Void> initialised = new CompletableFuture<>();
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).init(delegate, () -> initialised.complete(null));
        initialised.get(20, TimeUnit.SECONDS);
    }

    /** Taps "Help" on the start and starts the container that it opens (Robolectric starts none itself). */
    public static IGGContainerActivity help(Activity start) {
        Steps.find(start.getWindow().getDecorView(), "Help").performClick();
        return container();
    }

    /** The container of the scene opened last. */
    public static IGGContainerActivity container() {
        return Robolectric.buildActivity(IGGContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The container's screen once it is of this type and shows. */
    public static <T extends Fragment> T screen(IGGContainerActivity container, Class<T> type) {
        Steps.await(() -> type.isInstance(container.getSupportFragmentManager().findFragmentById(R.id.fl_content))
                && container.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().isShown());
        return type.cast(container.getSupportFragmentManager().findFragmentById(R.id.fl_content));
    }

    /** A scene's delegate: this ticket (or none), profile VIP type, this way to the tickets. */
    public static IGGSence.IGGCRMSenceDelegate scene(final String ticketId, final int gotoTicketWay) {
        return new IGGCRM.FAQSenceDelegate() {
            @Override
            public String getTicketId() {
                return ticketId;
            }

            @Override
            public Constant.VIPType getVipType() {
                return null;
            }

            @Override
            public int getGotoTicketWay() {
                return gotoTicketWay;
            }

            @Override
            public String getCategorySence() {
                return null;
            }
        };
    }
}
