package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMTest;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.module.IGGContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TicketScreens.stop();
    }

    @Test
    public void theLatestMessagesComeFirstAndOlderOnesOnAPull() throws Exception {
        // ticket 900 of the start's player, as support left it in the stub's data: 12 messages
        TicketScreens.start("eldetia-access-key");
        TicketChatFragment chat = chat("900");
        List<String> rows = TicketScreens.rows(chat);
        assertEquals(Arrays.asList("user:Order number:GPA.3312-5521\n", "user:Google Play.",
                "cs:Please send the order number from your receipt."), rows.subList(0, 3));
        assertEquals(Arrays.asList("cs:Anything else we can do for you?", "cs:Your problem is solved. Please confirm below."),
                rows.subList(9, 11));

        // the pull released: the list calls its refresh listener
        chat.onRefresh((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content));

        Steps.await(() -> TicketScreens.rows(chat).size() == 13);
        assertEquals(Arrays.asList("user:Order number:GPA.3312-5521\n", "user:My gems did not arrive.",
                "cs:Sorry to hear that. Which store did you use?", "user:Google Play."), TicketScreens.rows(chat).subList(0, 4));
        assertEquals("No earlier messages", ((TextView) chat.getView().findViewById(R.id.tv_more_tip)).getText().toString());
    }

    @Test
    public void theOrderBriefOpensFromThePayRow() throws Exception {
        // ticket 901 of the start's player: support asks to pay an order
        TicketScreens.start("eldetia-access-key");
        TicketChatFragment chat = chat("901");
        assertTrue(TicketScreens.rows(chat).contains("pay:4.99"));
        IGGContainerActivity container = (IGGContainerActivity) chat.getActivity();
        ListView list = ((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        list.setSelection(list.getCount() - 1); // the latest messages in sight
        Steps.await(() -> Steps.find(list, "Order info") != null);

        TicketScreens.tap(container, "Order info");

        View brief = TestCrm.screen(container, OrderBriefFragment.class).getView();
        assertEquals(container.getString(R.string.cheat_order_brief),
                ((TextView) brief.findViewById(R.id.tv_order_brief)).getText().toString());
    }

    @Test
    public void textAndPictureRepliesAreStoredAndAFailedOneIsResent() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String id = TicketScreens.commit(player);
        TicketChatFragment chat = chat(id);
        IGGContainerActivity container = (IGGContainerActivity) chat.getActivity();

        send(chat, "Hello");
        TicketScreens.tap(container, "Picture");
        TicketScreens.pickPicture(container);
        Steps.await(() -> replies(id).size() == 2);
        ApiClient.setInstance(new Offline());
        send(chat, "Are you there?");
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Are you there? (failed)"));
        ApiClient.setInstance(null);
        TicketScreens.tap(container, "Resend");

        Steps.await(() -> replies(id).size() == 3);
        List<JsonObject> replies = replies(id);
        assertEquals("Hello", replies.get(0).get("content").getAsString());
        assertEquals("image", replies.get(1).get("content_type").getAsString());
        assertTrue(replies.get(1).get("content").getAsString().endsWith("-image.jpg"));
        assertEquals("Are you there?", replies.get(2).get("content").getAsString());
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Are you there?"));
    }

    @Test
    public void newMessagesJoinTheLocalOnesOnceEach() throws Exception {
        String player = TicketScreens.newPlayer();
        TicketScreens.start(player);
        String id = TicketScreens.commit(player);
        TicketScreens.reply(player, id, "text", "\"Sent from my tablet\"");
        TicketChatFragment chat = chat(id);
        ApiClient.setInstance(new Offline());
        send(chat, "Offline");
        Steps.await(() -> TicketScreens.rows(chat).contains("user:Offline (failed)"));
        ApiClient.setInstance(null);
        TicketScreens.reply(player, id, "text", "\"Sent from my laptop\"");

        // the chat's next look for new messages, 15 s on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        Steps.await(() -> TicketScreens.rows(chat).size() == 4);
        assertEquals(Arrays.asList("cs:" + CrmServer.ticket(id).get("auto_response").getAsString(),
                "user:Sent from my tablet", "user:Offline (failed)", "user:Sent from my laptop"), TicketScreens.rows(chat));
    }

    @Test
    public void notSolvedSaysSoAndTheChatGoesOn() throws Exception {
        // ticket 901 of the start's player: support marked it solved
        TicketScreens.start("eldetia-access-key");
        TicketChatFragment chat = chat("901");
        assertEquals("Is your problem solved?", ((TextView) chat.getView().findViewById(R.id.tv_ifhelp_tip)).getText().toString());

        TicketScreens.tap(chat.getActivity(), "No");

        assertTrue(Steps.toast("Sorry that it did not help").startsWith("Sorry that it did not help"));
        Steps.await(() -> chat.getView().findViewById(R.id.ll_chat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.rl_ifhelp_and_evalution).getVisibility());
        assertEquals("Processing", CrmServer.ticket("901").get("state").getAsString());
    }

    /** The chat scene on this ticket, its detail loaded. */
    private static TicketChatFragment chat(String ticketId) throws Exception {
        IGGContainerActivity container = IGGCRMTest.assertScene(IGGCRM.CHAT_SENCE, ticketId, TicketChatFragment.class);
        TicketChatFragment chat = TestCrm.screen(container, TicketChatFragment.class);
        Steps.await(() -> chat.getView().findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);
        return chat;
    }

    private static void send(TicketChatFragment chat, String text) {
        Steps.field(chat.getView(), "Message").setText(text);
        chat.getView().findViewById(R.id.bt_send).performClick();
    }

    /** The player's messages the stub server holds for this ticket. */
    private static List<JsonObject> replies(String ticketId) {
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
            callback.onFailure(new IOException("no network"));
        }
    }
}
