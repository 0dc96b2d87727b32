package com.syvitia.crm.module.ticket.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonParser;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.TestCrm;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.account.IGGSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import demo.MainActivity;
import demo.Steps;
import stubserver.StubServer;

/**
 * Test support for the ticket screens: the start with a player signed in, the CRM scenes it opens, the player's
 * tickets made on the stub server as another device would, and the user's picture pick.
 */
final class TicketScreens {
    private TicketScreens() {
    }

    /** Starts demo.MainActivity (it initialises the CRM) with this player signed in; "" is a guest. */
    static void start(String session) throws Exception {
        StubServer.start();
        TestCrm.reset();
        Steps.device();
        Robolectric.buildActivity(MainActivity.class).setup();
        if (!session.equals("eldetia-access-key")) {
            IGGSession.currentSession = new IGGSession(session.isEmpty() ? "" : "1000002", session);
        }
    }

    /** A player of the start's game who has no ticket yet. */
    static String newPlayer() {
        return "session-" + System.nanoTime();
    }

    /** The container as the scene opens it, once its first screen is shown. */
    static IGGContainerActivity open(int sence, final String ticketId) {
        IGGCRM.sharedInstance(RuntimeEnvironment.getApplication()).createSence(sence, new IGGCRM.FAQSenceDelegate() {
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
        Steps.await(() -> shown(container) != null);
        return container;
    }

    /** The screen the container shows. */
    static Fragment shown(IGGContainerActivity container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Waits until the container shows a screen of this type. */
    static <T extends Fragment> T await(IGGContainerActivity container, Class<T> type) {
        Steps.await(() -> type.isInstance(shown(container)) && shown(container).getView() != null);
        return type.cast(shown(container));
    }

    /** The chat's rows as its list shows them: "type:content" ("user", "cs" or "pay" for a pay row; status 2 adds " (failed)"). */
    static List<String> rows(TicketChatFragment chat) {
        ListView list = ((PullToRefreshListView) chat.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            LocalChatContent row = (LocalChatContent) list.getItemAtPosition(i);
            TicketChatContent content = row.getTicketChatContent();
            rows.add(("pay".equals(content.getContentType()) ? "pay" : row.getChatType() == 1 ? "user" : "cs") + ":"
                    + ("pay".equals(content.getContentType()) ? content.getAmount() : content.getContent())
                    + (row.getStatus() == 2 ? " (failed)" : ""));
        }
        return rows;
    }

    /** The user allows the storage permission the screen asked for, and picks the gallery's picture. */
    static void pickPicture(IGGContainerActivity container) throws Exception {
        Steps.picture();
        ShadowActivity.PermissionsRequest asked = shadowOf(container).getLastRequestedPermission();
        shadowOf(container).grantPermissions(asked.requestedPermissions);
        container.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        Intent selector = shadowOf(container).getNextStartedActivity();
        Activity gallery = Robolectric.buildActivity(PhotoSelectorActivity.class, selector).setup().get();
        ListView pictures = Steps.find(gallery.getWindow().getDecorView(), ListView.class);
        Steps.await(() -> pictures.getChildCount() > 0);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        assertTrue(gallery.isFinishing());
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
        Map<String, String> fields = new HashMap<>();
        fields.put("category_id", "101");
        fields.put("email", "hero@player.example");
        String body = call(cb -> ApiClient.getInstance().postWithOptions("/v2", "/support/ticket/new", player(session),
                fields, null, 2048, cb));
        JsonArray data = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data");
        return data.get(0).getAsJsonObject().get("id").getAsString();
    }

    /** A reply of this player to a ticket, made from another device. */
    static void reply(String session, String ticketId, String type, String content) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("type", type);
        form.put("values", "{\"content\":" + content + "}");
        call(cb -> ApiClient.getInstance().postForm("/v2", "/support/ticket/" + ticketId + "/reply", player(session), form, cb));
    }

    /** The ticket looked at from another device: it has no new state any more. */
    static void look(String session, String ticketId) throws Exception {
        call(cb -> ApiClient.getInstance().getRequest("/v2", "/support/ticket/" + ticketId, player(session), null, cb));
    }

    private static Map<String, String> player(String session) {
        Map<String, String> headers = new HashMap<>();
        headers.put(ApiClient.HEADER_GAME_ID, "1051029902");
        headers.put(ApiClient.HEADER_SESSION, session);
        return headers;
    }

    interface Request {
        void send(ResponseCallback callback) throws Exception;
    }

    private static String call(Request request) throws Exception {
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
