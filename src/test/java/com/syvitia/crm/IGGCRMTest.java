/*
 * Runs the CRM against the stub server under Robolectric. One test commits tickets through the
 * CRM's own API client, evaluates one, initialises the CRM and reads the unfinished-ticket count
 * the message manager holds. The other opens each scene in turn and checks which fragment the
 * container shows. The static helpers (player headers, ticket commit, reply, and the
 * callback-to-future await) are also called by the other CRM tests.
 */
package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

/**
 * CRM init (its first ping fills the message manager), and the scenes opened from the start, where demo.MainActivity
 * initialises the CRM with its default delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGCRMTest {

    /**
     * The stub server has to be up before any request, and the reset lets this test's first
     * sharedInstance bind to the new application.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        TestCrm.reset();
    }

    @Test
    public void initPingsAndTheMessageManagerHoldsTheUnfinishedCount() throws Exception {
        // A session taken from the nanosecond clock makes a new player on each run, so no ticket
        // from an earlier run enters the count.
        Map<String, String> player = player("session-" + System.nanoTime());
        commitTicket(player);
        // Two tickets are committed and an evaluation reply goes to the second, so the count
        // expected below is 2 committed minus 1 evaluated = 1.
        String evaluated = commitTicket(player);
        reply(player, evaluated, "evaluation", "{\"service\":5,\"solution\":4,\"suggestion\":\"\"}");

        // init returns once the CRM's first ping has answered, and the assertion reads held
        // straight after getMessages, so it relies on the callback having run by then.
        TestCrm.init("1051029902", player.get(ApiClient.HEADER_SESSION));

        AtomicReference<Support> held = new AtomicReference<>();
        IGGMessageManager.sharedInstance().getMessages(IGGMessageType.SUPPORT, (available, info, message, support) -> held.set(support));
        assertEquals(1, held.get().getTicketAmountUnfinish());
    }

    @Test
    public void eachSceneOpensTheContainerOnItsFirstScreen() throws Exception {
        // This session is the one MainActivity's default delegate uses, so the scenes opened after
        // setup belong to a player with one open ticket.
        String ticketId = commitTicket(player("eldetia-access-key"));
        Robolectric.buildActivity(MainActivity.class).setup();

        assertScene(IGGCRM.FAQ_SENCE, null, FAQPrimaryTypesFragment.class);
        assertScene(IGGCRM.TICKET_SENCE, null, TicketQuestionListFragment.class);
        assertScene(IGGCRM.CHAT_SENCE, ticketId, TicketChatFragment.class);
        // the player has an unfinished ticket: "my tickets" lists them
        assertScene(IGGCRM.FAILED_LOADING_SENCE, null, TicketQuestionListFragment.class);
    }

    /**
     * Opens a scene through the shared IGGCRM with a delegate for this ticket and way -1, then
     * starts the container Robolectric recorded. It waits until fl_content holds a fragment and
     * checks the fragment's class and that its view is shown. The container is returned so callers
     * can reach its window.
     */
    public static IGGContainerActivity assertScene(int kind, String ticketId, Class<? extends Fragment> screen) throws Exception {
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(kind, TestCrm.scene(ticketId, -1)).open();
        IGGContainerActivity container = TestCrm.container();
        // The fragment is added after the container's setup, so it is polled for rather than read
        // at once.
        Steps.await(() -> container.getSupportFragmentManager().findFragmentById(R.id.fl_content) != null);
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals(screen, shown.getClass());
        Steps.within(1500, () -> false); // its first loads answered and drawn
        assertTrue(shown.getView().isShown());
        return container;
    }

    /** The CRM's headers for a player of the start's game (demo.MainActivity's session is "eldetia-access-key"). */
    public static Map<String, String> player(String session) {
        Map<String, String> player = new HashMap<>();
        player.put(ApiClient.HEADER_GAME_ID, "1051029902");
        player.put(ApiClient.HEADER_SESSION, session);
        return player;
    }

    /**
     * Commits a ticket in category 101 and returns the id of the first element of the parsed data,
     * which must not be empty. The TypeToken keeps the nested generic type that Gson needs to
     * build ResultData of a list.
     */
    public static String commitTicket(Map<String, String> player) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("category_id", "101");
        fields.put("email", "hero@player.example");
        ResultData<ArrayList<CommitTicketRepose>> result = new Gson().fromJson(await(cb -> ApiClient.getInstance()
                .postWithOptions("/v2", "/support/ticket/new", player, fields, null, 2048, cb)),
                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {}.getType());
        return result.getData().get(0).getId();
    }

    /** A reply of this player to a ticket ("values": {"content": content}), made from another device. */
    public static void reply(Map<String, String> player, String ticketId, String type, String content) throws Exception {
        // values is assembled as raw JSON, so content must already be a JSON value: a quoted
        // string for text replies, an object for evaluations.
        Map<String, String> form = new HashMap<>();
        form.put("type", type);
        form.put("values", "{\"content\":" + content + "}");
        await(cb -> ApiClient.getInstance().postForm("/v2", "/support/ticket/" + ticketId + "/reply", player, form, cb));
    }

    public interface Request {
        void send(ResponseCallback callback) throws Exception;
    }

    /**
     * Turns the callback API into a blocking call. Success completes the future with the body.
     * Failure completes it exceptionally, so get rethrows it wrapped in ExecutionException. No
     * answer within 20 s ends in TimeoutException.
     */
    public static String await(Request request) throws Exception {
        CompletableFuture<String> response = new CompletableFuture<>();
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                response.complete(body);
            }

            @Override
            public void onFailure(Exception e) {
                response.completeExceptionally(e);
            }
        });
        return response.get(20, TimeUnit.SECONDS);
    }
}
