/*
 * Tests the ticket chat screen under Robolectric against the stub CrmServer, and checks what the
 * screen sent by reading back the ticket JSON that the stub stores. Two helpers open the chat
 * scene: chat goes through IGGCRMTest.assertScene, while scene builds the container with an
 * ActivityController so that a test can pause, resume or destroy it. Both helpers wait for the
 * pb_load_chat_list spinner to be GONE before they return. A lost network is simulated by
 * installing Offline, and ApiClient.setInstance(null) ends it, after which posts reach the stub
 * again. Rows are compared as the strings TicketScreens.rows gives, prefixed "user:", "cs:" or
 * "pay:".
 */
package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.module.IGGContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import demo.Steps;
import stubserver.CrmServer;

/**
 * The ticket chat opened by the chat scene: history and its older pages, replies stored by the stub server, a failed
 * reply resent, new messages merged with the local ones, and the way to the order brief.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketChatFragmentTest {

    @After
    public void tearDown() {
        // Ends what TicketScreens.start began, whatever the outcome of the test.
        TicketScreens.stop();
    }

    @Test
    public void theLatestMessagesComeFirstAndOlderOnesOnAPull() throws Exception {
        // ticket 900 of the start's player, as support left it in the stub's data: 12 messages
        TicketScreens.start("eldetia-access-key");
        // Only the latest page of the ticket's 12 messages is shown at first, which gives 11 rows.
        TicketChatFragment chat = chat("900");
        List<String> rows = TicketScreens.rows(chat);
        assertEquals(Arrays.asList("user:Order number:GPA.3312-5521\n", "user:Google Play.",
                "cs:Please send the order number from your receipt."), rows.subList(0, 3));
        assertEquals(Arrays.asList("cs:Anything else we can do for you?", "cs:Your problem is solved. Please confirm below."),
                rows.subList(9, 11));

        // the pull released: the list calls its refresh listener
        chat.onRefresh((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content));

        // The pull adds the two oldest messages, so the 11 rows become 13. They are inserted after
        // row 0, which stays first both before and after the pull.
        Steps.await(() -> TicketScreens.rows(chat).size() == 13);
        assertEquals(Arrays.asList("user:Order number:GPA.3312-5521\n", "user:My gems did not arrive.",
                "cs:Sorry to hear that. Which store did you use?", "user:Google Play."), TicketScreens.rows(chat).subList(0, 4));
        // Once the oldest page has loaded, the header tip tells the player that nothing older is
        // left.
        assertEquals("No earlier messages", ((TextView) chat.getView().findViewById(R.id.tv_more_tip)).getText().toString());
    }

    @Test
    public void theOrderBriefOpensFromThePayRow() throws Exception {
        // ticket 901 of the start's player: support asks to pay an order
        TicketScreens.start("eldetia-access-key");
        TicketChatFragment chat = chat("901");
        // The "pay:4.99" row is the support message that asks the player to pay.
        assertTrue(TicketScreens.rows(chat).contains("pay:4.99"));
        IGGContainerActivity container = (IGGContainerActivity) chat.getActivity();
        ListView list = ((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        // A ListView only creates views for rows in sight, so without this scroll the "Order info"
        // text of the pay row might not exist to be found or tapped.
        list.setSelection(list.getCount() - 1); // the latest messages in sight
        Steps.await(() -> Steps.find(list, "Order info") != null);

        TicketScreens.tap(container, "Order info");

        View brief = TestCrm.screen(container, OrderBriefFragment.class).getView();
        // The brief's text is compared with the cheat_order_brief string resource and not with a
        // literal.
        assertEquals(container.getString(R.string.cheat_order_brief),
                ((TextView) brief.findViewById(R.id.tv_order_brief)).getText().toString());
    }

    @Test
    public void textAndPictureRepliesAreStoredAndAFailedOneIsResent() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        // commit files a ticket for this player on the stub and returns the ticket's id.
        String id = TicketScreens.commit(player);
        TicketChatFragment chat = chat(id);
        IGGContainerActivity container = (IGGContainerActivity) chat.getActivity();

        send(chat, "Hello");
        TicketScreens.tap(container, "Picture");
        TicketScreens.pickPicture(container);
        // Both replies have to be on the stub before the network is cut, or Offline could fail the
        // picture's upload and the counts below would be off.
        Steps.await(() -> replies(id).size() == 2);
        // Offline fails every form post, so this message stays on screen marked " (failed)".
        ApiClient.setInstance(new Offline());
        send(chat, "Are you there?");
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Are you there? (failed)"));
        // The client is restored before Resend, so that the resend reaches the stub and becomes
        // the third stored reply.
        ApiClient.setInstance(null);
        TicketScreens.tap(container, "Resend");

        Steps.await(() -> replies(id).size() == 3);
        List<JsonObject> replies = replies(id);
        assertEquals("Hello", replies.get(0).get("content").getAsString());
        assertEquals("image", replies.get(1).get("content_type").getAsString());
        // The stub stores the picture reply under a file name that ends in "-image.jpg", with
        // content_type "image".
        assertTrue(replies.get(1).get("content").getAsString().endsWith("-image.jpg"));
        assertEquals("Are you there?", replies.get(2).get("content").getAsString());
        // After a successful resend, the same row loses its " (failed)" suffix.
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Are you there?"));
    }

    @Test
    public void newMessagesJoinTheLocalOnesOnceEach() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String id = TicketScreens.commit(player);
        // This reply is on the stub before the chat opens, so it comes with the first load.
        TicketScreens.reply(player, id, "text", "\"Sent from my tablet\"");
        TicketChatFragment chat = chat(id);
        ApiClient.setInstance(new Offline());
        // The failed message exists only locally and never reaches the stub.
        send(chat, "Offline");
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Offline (failed)"));
        ApiClient.setInstance(null);
        // This reply arrives after the chat has loaded, so only the next poll can bring it in.
        TicketScreens.reply(player, id, "text", "\"Sent from my laptop\"");

        // the chat's next look for new messages, 15 s on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        // Idling 16 s on the main looper passes the 15 s poll once. The expected 4 rows show each
        // server message exactly once, with the local failed row kept in its place between the two
        // outside replies.
        Steps.await(() -> TicketScreens.rows(chat).size() == 4);
        assertEquals(Arrays.asList("cs:" + CrmServer.ticket(id).get("auto_response").getAsString(),
                "user:Sent from my tablet", "user:Offline (failed)", "user:Sent from my laptop"), TicketScreens.rows(chat));
    }

    @Test
    public void notSolvedSaysSoAndTheChatGoesOn() throws Exception {
        // ticket 901 of the start's player: support marked it solved
        TicketScreens.start("eldetia-access-key");
        TicketChatFragment chat = chat("901");
        // Ticket 901 is marked solved, so the chat shows the confirmation prompt in place of the
        // input.
        assertEquals("Is your problem solved?", ((TextView) chat.getView().findViewById(R.id.tv_ifhelp_tip)).getText().toString());

        // "No" reopens the ticket instead of moving on to the evaluation.
        TicketScreens.tap(chat.getActivity(), "No");

        // Steps.toast is given a prefix of the expected text and returns the toast that was shown.
        assertTrue(Steps.toast("Sorry that it did not help").startsWith("Sorry that it did not help"));
        // The input area ll_chat comes back and the solved prompt is hidden, so the player can
        // keep writing.
        Steps.await(() -> chat.getView().findViewById(R.id.ll_chat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.rl_ifhelp_and_evalution).getVisibility());
        // The stub moves the ticket back to "Processing" state when the player answers no.
        assertEquals("Processing", CrmServer.ticket("901").get("state").getAsString());
    }

    @Test
    public void aPullOnTheAutoResponseAloneEndsAndTheRefreshThreadEndsWithTheChat() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        // scene is used here so that the test can destroy the container itself and then check the
        // refresh thread.
        ActivityController<IGGContainerActivity> scene = scene(TicketScreens.commit(player));
        TicketChatFragment chat = TestCrm.screen(scene.get(), TicketChatFragment.class);
        PullToRefreshListView pull = chat.getView().findViewById(R.id.ptrlv_chat_content);

        pull.setRefreshing(false); // pulled and released: the spinner shows and the list calls its refresh listener
        // onRefresh is called directly with the same view that the list would pass.
        chat.onRefresh(pull);
        // A new ticket holds only the auto-response, so there is no older page. The test passes
        // only if the spinner stops anyway.
        Steps.await(() -> !pull.isRefreshing());

        // The private refreshThread field is read by reflection, since the fragment does not
        // expose it.
        HandlerThread refresh = ReflectionHelpers.getField(chat, "refreshThread");
        scene.pause().stop().destroy();
        // The join is capped at 5 s, so a thread that never ends fails the assertion below instead
        // of hanging the test run.
        refresh.join(5000);
        assertFalse(refresh.isAlive());
    }

    @Test
    public void theChatLooksForNewMessagesAfterAReturnAndAnOlderPageShowsItsPayRow() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String id = TicketScreens.commit(player);
        // Eleven replies make the history longer than the first page, so "Message 1" is shown only
        // after a pull.
        for (int i = 1; i <= 11; i++) {
            TicketScreens.reply(player, id, "text", "\"Message " + i + "\"");
        }
        // The stub's ticket JSON is changed under the same CrmServer.class lock that replies()
        // takes, so the edit cannot race the stub's own access.
        synchronized (CrmServer.class) { // support asks to pay with the oldest message
            // Context entry 0 is "Message 1", so its pay row is expected right after it.
            CrmServer.ticket(id).getAsJsonArray("context").get(0).getAsJsonObject().addProperty("amount", "2.50");
        }
        ActivityController<IGGContainerActivity> scene = scene(id);
        TicketChatFragment chat = TestCrm.screen(scene.get(), TicketChatFragment.class);
        // The pause and resume have to leave polling running, which the 16 s idle below checks.
        scene.pause().resume(); // the player leaves the game briefly
        TicketScreens.reply(player, id, "text", "\"Sent from my laptop\"");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Sent from my laptop"));

        chat.onRefresh((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content));
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Message 1"));
        // Row 0 stays pinned, and the older page is inserted after it, with the pay row placed
        // just after the message that carries the amount.
        assertEquals(Arrays.asList("user:Message 1", "pay:2.50", "user:Message 2"), TicketScreens.rows(chat).subList(1, 4));
    }

    @Test
    public void aPictureToAFinishedTicketShowsTheTipAndItsRowIsDrawnOnce() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String id = TicketScreens.commit(player);
        TicketChatFragment chat = chat(id);
        IGGContainerActivity container = (IGGContainerActivity) chat.getActivity();
        // The ticket is finished after the chat has opened, so the screen still offers the picture
        // button.
        TicketScreens.reply(player, id, "confirmation", "\"solved\"");
        TicketScreens.reply(player, id, "evaluation", "{\"service\":5,\"solution\":5,\"suggestion\":\"\"}");

        TicketScreens.tap(container, "Picture");
        TicketScreens.pickPicture(container);

        // Sending to a finished ticket is refused on the server side, and the chat shows the
        // cannot_edit_ticket_tip dialog.
        Steps.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Steps.find(tip.getWindow().getDecorView(), container.getString(R.string.cannot_edit_ticket_tip)) != null);
        assertTrue(TicketScreens.rows(chat).get(1).endsWith(" (failed)"));
        ListView list = ((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        String picture = "file://" + ((LocalChatContent) list.getItemAtPosition(list.getHeaderViewsCount() + 1))
                .getTicketChatContent().getContent();
        // Memory-cache keys carry a size suffix after the URI, which is why startsWith is used in
        // place of equals.
        Steps.await(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(picture)));

        // A one-element array lets the anonymous observer increment a count that the test can read
        // afterwards.
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Over 2 s of idling, the adapter may notify at most once, so the failed picture row is
        // not redrawn again and again.
        assertTrue("redrawn " + redraws[0] + " times", redraws[0] <= 1);
    }

    /** The chat scene on this ticket in a container whose life the test leads, its detail loaded. */
    private static ActivityController<IGGContainerActivity> scene(String ticketId) {
        // The scene is opened through IGGCRM, and the intent it starts is taken from the shadow
        // application rather than launched for real.
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(IGGCRM.CHAT_SENCE, TestCrm.scene(ticketId, -1)).open();
        // setup runs the activity through create, start and resume. The returned controller lets
        // the caller drive the lifecycle from then on.
        ActivityController<IGGContainerActivity> scene = Robolectric.buildActivity(IGGContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TicketChatFragment chat = TestCrm.screen(scene.get(), TicketChatFragment.class);
        // Waiting for the spinner to be GONE means the ticket detail has loaded before the caller
        // looks at rows.
        Steps.await(() -> chat.getView().findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);
        return scene;
    }

    /** The chat scene on this ticket, its detail loaded. */
    private static TicketChatFragment chat(String ticketId) throws Exception {
        // assertScene opens CHAT_SENCE for this ticket and asserts that TicketChatFragment is the
        // screen it shows.
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.CHAT_SENCE, ticketId, TicketChatFragment.class);
        TicketChatFragment chat = TestCrm.screen(container, TicketChatFragment.class);
        Steps.await(() -> chat.getView().findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);
        return chat;
    }

    private static void send(TicketChatFragment chat, String text) {
        // The text goes into the field that Steps.field finds by "Message", and the send button is
        // then clicked directly.
        Steps.field(chat.getView(), "Message").setText(text);
        chat.getView().findViewById(R.id.bt_send).performClick();
    }

    /** The player's messages the stub server holds for this ticket. */
    private static List<JsonObject> replies(String ticketId) {
        // The context entries are copied under the CrmServer.class lock, so the returned list does
        // not grow when the stub stores later replies.
        List<JsonObject> replies = new java.util.ArrayList<>();
        JsonArray context = CrmServer.ticket(ticketId).getAsJsonArray("context");
        synchronized (CrmServer.class) {
            for (JsonElement message : context) {
                replies.add(message.getAsJsonObject());
            }
        }
        return replies;
    }

    /** The CRM's client while the device has no network: form posts fail. */
    private static final class Offline extends ApiClient {
        @Override
        public void postForm(String apiVersionPath, String path, Map<String, String> headers, Map<String, String> params,
                             ResponseCallback callback) {
            // The failure is delivered at once on the caller's thread, and no request is made.
            callback.onFailure(new IOException("no network"));
        }
    }
}
