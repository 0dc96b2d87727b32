package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.account.IGGSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

/**
 * Test support for the ticket screens: the start with a player signed in, the CRM scenes it opens, the player's
 * tickets made on the stub server as another device would, and the user's picture pick.
 */
public final class TicketScreens {
    private TicketScreens() {
    }

    /** Starts demo.MainActivity (it initialises the CRM) with this player signed in; "" is a guest. */
    public static void start(String session) throws Exception {
        // The stub server, the CRM reset and the device steps come first, because MainActivity's
        // setup initialises the CRM against them.
        StubServer.start();
        TestCrm.reset();
        Steps.device();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The session is set after setup, so it overrides whatever the start set. An empty session
        // also gets an empty id, which is the guest case.
        IGGSession.currentSession = new IGGSession(session.isEmpty() ? "" : "1000001", session);
    }

    /** The start's player again, its messages unsubscribed and the CRM's own client back, for the tests that follow. */
    public static void stop() {
        // Unsubscribes the messages that the start subscribed, so a later test's start does not
        // find them still subscribed.
        IGGMessageManager.sharedInstance().uninitialize();
        ApiClient.setInstance(null);
        // This is the same id and key that start("eldetia-access-key") gives, so the tests that
        // follow see that player.
        IGGSession.currentSession = new IGGSession("1000001", "eldetia-access-key");
    }

    /** A player of the start's game who has no ticket yet. */
    static String newPlayer() {
        // nanoTime gives each call its own session, so no ticket made by an earlier test belongs
        // to the new player.
        return "session-" + System.nanoTime();
    }

    /** The screen the container shows. */
    static Fragment shown(IGGContainerActivity container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The chat's rows as its list shows them: "type:content" ("user", "cs" or "pay" for a pay row; status 2 adds " (failed)"). */
    static List<String> rows(TicketChatFragment chat) {
        // Items are read through the list rather than its adapter. Header and footer views, such
        // as the pull-to-refresh header, are skipped by the loop bounds.
        ListView list = ((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        // Headers take the first positions and footers the last. For example, with 1 header, 3
        // rows and 1 footer the count is 5 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            LocalChatContent row = (LocalChatContent) list.getItemAtPosition(i);
            TicketChatContent content = row.getTicketChatContent();
            // A pay row is named "pay" whatever its chat type, and it shows its amount instead of
            // its content.
            rows.add(("pay".equals(content.getContentType()) ? "pay" : row.getChatType() == 1 ? "user" : "cs") + ":"
                    + ("pay".equals(content.getContentType()) ? content.getAmount() : content.getContent())
                    + (row.getStatus() == 2 ? " (failed)" : ""));
        }
        return rows;
    }

    /** The user allows the storage permission the screen asked for, and picks the gallery's picture. */
    static void pickPicture(IGGContainerActivity container) throws Exception {
        Steps.picture();
        // The screen must already have asked for a permission; otherwise asked is null and the
        // next line throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(container).getLastRequestedPermission();
        shadowOf(container).grantPermissions(asked.requestedPermissions);
        // Granting alone sends no callback, so the result is delivered by hand. new int[1] holds
        // one zero, PERMISSION_GRANTED, which covers a request for a single permission.
        container.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        Intent selector = shadowOf(container).getNextStartedActivity();
        Activity gallery = Robolectric.buildActivity(PhotoSelectorActivity.class, selector).setup().get();
        ListView pictures = Steps.find(gallery.getWindow().getDecorView(), ListView.class);
        // The gallery fills its list later than setup, so the click waits for a first child.
        Steps.await(() -> pictures.getChildCount() > 0);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        // The pick must have finished the gallery; otherwise there is no result to hand back.
        assertTrue(gallery.isFinishing());
        // Gives the gallery's result to the container, as its onActivityResult would receive it.
        shadowOf(container).receiveResult(selector, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Taps the shown view that shows or is described by this text. */
    static void tap(Activity activity, String text) {
        View view = Steps.find(activity.getWindow().getDecorView(), text);
        assertTrue("nothing shows " + text, view != null);
        view.performClick();
    }

    /** A new ticket of this player in "Cannot log in", made from another device; its id. */
    static String commit(String session) throws Exception {
        return IGGCRMTest.commitTicket(IGGCRMTest.player(session));
    }

    /** A reply of this player to a ticket, made from another device. */
    static void reply(String session, String ticketId, String type, String content) throws Exception {
        IGGCRMTest.reply(IGGCRMTest.player(session), ticketId, type, content);
    }

    /** The ticket looked at from another device: it has no new state any more. */
    static void look(String session, String ticketId) throws Exception {
        // The GET is made with this player's credentials, so the look counts as that player's.
        IGGCRMTest.await(cb -> ApiClient.getInstance().getRequest("/v2", "/support/ticket/" + ticketId,
                IGGCRMTest.player(session), null, cb));
    }
}
