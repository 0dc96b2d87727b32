package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.module.Constant;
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
import java.util.function.BooleanSupplier;

import demo.MainActivity;
import stubserver.StubServer;

/**
 * CRM init (its first ping fills the message manager), and the scenes opened from the start, where demo.MainActivity
 * initialises the CRM with its default delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGCRMTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        TestCrm.reset();
    }

    @Test
    public void initPingsAndTheMessageManagerHoldsTheUnfinishedCount() throws Exception {
        Map<String, String> player = player("session-" + System.nanoTime());
        commitTicket(player);
        String evaluated = commitTicket(player);
        Map<String, String> evaluation = new HashMap<>();
        evaluation.put("type", "evaluation");
        evaluation.put("values", "{\"content\":{\"service\":5,\"solution\":4,\"suggestion\":\"\"}}");
        await(cb -> ApiClient.getInstance().postForm("/v2", "/support/ticket/" + evaluated + "/reply", player, evaluation, cb));
        IGGCRMDelegate delegate = TestCrm.player("1051029902", player.get(ApiClient.HEADER_SESSION));
        CompletableFuture<Void> initialised = new CompletableFuture<>();

        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).init(delegate, () -> initialised.complete(null));

        initialised.get(20, TimeUnit.SECONDS);
        AtomicReference<Support> held = new AtomicReference<>();
        IGGMessageManager.sharedInstance().getMessages(IGGMessageType.SUPPORT, (available, info, message, support) -> held.set(support));
        assertEquals(1, held.get().getTicketAmountUnfinish());
    }

    @Test
    public void eachSceneOpensTheContainerOnItsFirstScreen() throws Exception {
        String ticketId = commitTicket(player("eldetia-access-key"));
        Robolectric.buildActivity(MainActivity.class).setup();

        assertScene(IGGCRM.FAQ_SENCE, null, FAQPrimaryTypesFragment.class);
        assertScene(IGGCRM.TICKET_SENCE, null, TicketQuestionListFragment.class);
        assertScene(IGGCRM.CHAT_SENCE, ticketId, TicketChatFragment.class);
        // the player has an unfinished ticket: "my tickets" lists them
        assertScene(IGGCRM.FAILED_LOADING_SENCE, null, TicketQuestionListFragment.class);
    }

    public static IGGContainerActivity assertScene(int kind, final String ticketId, Class<? extends Fragment> screen) throws Exception {
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(kind, new IGGCRM.FAQSenceDelegate() {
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
                return -1;
            }

            @Override
            public String getCategorySence() {
                return null;
            }
        }).open();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IGGContainerActivity container = Robolectric.buildActivity(IGGContainerActivity.class, started).setup().get();
        waitFor(() -> container.getSupportFragmentManager().findFragmentById(R.id.fl_content) != null);
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals(screen, shown.getClass());
        // its first loads answered and drawn
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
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

    public static String commitTicket(Map<String, String> player) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("category_id", "101");
        fields.put("email", "hero@player.example");
        ResultData<ArrayList<CommitTicketRepose>> result = new Gson().fromJson(await(cb -> ApiClient.getInstance()
                .postWithOptions("/v2", "/support/ticket/new", player, fields, null, 2048, cb)),
                new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {}.getType());
        return result.getData().get(0).getId();
    }

    public interface Request {
        void send(ResponseCallback callback) throws Exception;
    }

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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
