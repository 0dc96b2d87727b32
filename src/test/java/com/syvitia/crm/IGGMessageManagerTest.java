/*
 * Feeds ticket messages into the CRM message manager and checks what its two SUPPORT subscribers
 * receive: one for every ticket, one for a single ticket id. Each test is a new player drawn from
 * the nanosecond clock. It commits tickets on the stub server, initialises the CRM through init,
 * then sends messages in one of three ways: by a retained MQTT publish, by SDK push payloads, or
 * by running the ping task or its listener directly through reflection. Whether the monitor runs
 * is read from its shared preferences, and whether it is connected is read from the names of live
 * MQTT receiving threads.
 */
package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.ext.message.PingController;
import com.syvitia.crm.ext.message.monitor.IGGMessageMonitorService;
import com.syvitia.crm.ext.message.monitor.IGGMqttMessageMonitor;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import demo.Steps;
import stubserver.StubServer;

/**
 * Ticket messages reaching the CRM's subscribers: from the MQTT monitor, connected to the real broker (mosquitto on
 * imq.syvitia.com:2883, see README) while the ping reports unfinished tickets, and from SDK push. Each test is a new
 * player of the start's game.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGMessageManagerTest {
    private static final String GAME = "1051029902";
    /**
     * The IGG id and the session both come from one nanosecond reading, so each test instance has
     * its own player, MQTT client id and topic.
     */
    private final String iggId = String.valueOf(System.nanoTime());
    private final Map<String, String> player = IGGCRMTest.player("session-" + iggId);
    /** {message, support, push info} of each message given to the subscribers: the ticket list's (all) and the chat's (one ticket) */
    private final List<Object[]> list = new CopyOnWriteArrayList<>();
    /**
     * Both lists are copy-on-write because subscriber callbacks may arrive on other threads while
     * Steps.await polls their sizes.
     */
    private final List<Object[]> chat = new CopyOnWriteArrayList<>();
    private SharedPreferences settings;
    /**
     * Kept from construction so tearDown can put it back after init replaces it with this test's
     * player.
     */
    private final IGGSession session = IGGSession.currentSession;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The monitor service keeps its started flag and broker credentials in this preferences
        // file; started() and the login assertions read it.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("IGGMessageMonitorService", 0);
        // a monitor job of an earlier test (its stop) would reach this test's monitor
        Steps.await(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("demo.JobHost"))));
    }

    @After
    public void tearDown() {
        // Uninitialising the manager ends the monitor, and the wait for its receiving thread to go
        // keeps this test's MQTT client from outliving it.
        IGGMessageManager.sharedInstance().uninitialize();
        Steps.await(() -> !connected());
        IGGSession.currentSession = session;
    }

    @Test
    public void brokerMessageReachesEverySupportSubscriberAndTheGameNotification() throws Exception {
        String ticket = IGGCRMTest.commitTicket(player);
        init(ticket);
        Steps.await(this::started);
        assertTrue(connected());
        // The stored broker login is the IGG id and game id joined by a colon, with the player's
        // session as password.
        assertEquals(iggId + ":" + GAME, settings.getString("username", null));
        assertEquals(player.get(ApiClient.HEADER_SESSION), settings.getString("password", null));

        // the open chat, and a reply the player sent from another device
        IGGCRMTest.reply(player, ticket, "text", "\"Sent from my phone\"");
        // One reply exists before the chat opens and one comes after. Seeing the tablet text below
        // shows that the open chat reloads when the broker message arrives.
        View chatScreen = IGGCRMTest.assertScene(IGGCRM.CHAT_SENCE, ticket, TicketChatFragment.class).getWindow().getDecorView();
        IGGCRMTest.reply(player, ticket, "text", "\"Sent from my tablet\"");

        // retained: the broker hands it on whenever the monitor's subscription is made
        publish("{\"code\":101,\"id\":\"" + ticket + "\"}");

        // The message must reach each subscriber exactly once, and each time carry support data
        // with one unfinished ticket.
        Steps.await(() -> list.size() == 1 && chat.size() == 1);
        for (Object[] call : new Object[][] {list.get(0), chat.get(0)}) {
            assertEquals(ticket, ((Message) call[0]).getId());
            assertEquals(1, ((Support) call[1]).getTicketAmountUnfinish());
        }
        Steps.await(() -> Steps.find(chatScreen, "Sent from my tablet") != null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The title expected is the game's name and the text the CRM's message_tip string.
        Steps.await(() -> shadowOf(notifications).size() > 0);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Eldetia", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_tip),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void monitorStopsWhenThePingReportsNoUnfinishedTicket() throws Exception {
        String ticket = IGGCRMTest.commitTicket(player);
        init(ticket);
        Steps.await(this::started);
        // The evaluation reply finishes the player's only ticket, so the next ping reports none
        // unfinished and the client must disconnect.
        IGGCRMTest.reply(player, ticket, "evaluation", "{\"service\":5,\"solution\":5,\"suggestion\":\"\"}");

        // the five-minute ping, now
        Object pings = ReflectionHelpers.getField(IGGMessageManager.sharedInstance(), "pingController");
        ((TimerTask) ReflectionHelpers.getField(pings, "pingTask")).run();

        Steps.await(() -> !connected());
    }

    @Test
    public void networkBackTwiceWhileTheMonitorReconnectsMakesOneConnection() throws Exception {
        // The broadcasts go down, up, up. After the down the test waits for the client to be gone.
        // After each up it moves on at once, so the second up can arrive while the first
        // reconnection is still under way.
        init(IGGCRMTest.commitTicket(player));
        Steps.await(() -> started() && connected());
        for (boolean up : new boolean[] {false, true, true}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null,
                            ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
            // Idling the main looper delivers the broadcast to the service's registered receiver
            // before the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Steps.await(() -> up || !connected());
        }
        // never two clients at once (a second one with the same client id pushes the first off the broker, which then
        // reconnects and pushes the second off...)
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            assertTrue(clients().size() <= 1);
        }
        Steps.await(this::connected);
    }

    @Test
    public void pushPayloadTakesTheSamePathOnlyForSupportCodes() throws Exception {
        // Only the payload with code 200 is expected to reach the subscribers. The list gets id 4,
        // and the chat gets the very push info object passed in. Its support data shows zero
        // unfinished because this player committed no tickets.
        init("1");
        IGGPushCommonMessageInfo info = new IGGPushCommonMessageInfo();
        IGGNotificationMessageCenter center = IGGNotificationMessageCenter.sharedInstance();

        center.handlePushMessage(IGGSDKConstant.PushMessageBusinessType.CRM, info, "{\"code\":100,\"id\":\"2\"}");
        center.handlePushMessage(IGGSDKConstant.PushMessageBusinessType.CRM, info, "{\"code\":201,\"id\":\"3\"}");
        center.handlePushMessage(IGGSDKConstant.PushMessageBusinessType.CRM, info, "{\"code\":200,\"id\":\"4\"}");

        Steps.await(() -> list.size() == 1 && chat.size() == 1);
        assertEquals("4", ((Message) list.get(0)[0]).getId());
        assertSame(info, chat.get(0)[2]);
        assertEquals(0, ((Support) chat.get(0)[1]).getTicketAmountUnfinish());
    }

    @Test
    public void supportMessageReachesTheSubscribersWhileThePingFails() throws Exception {
        init("1");
        // Marking the CRM host as down makes the ping fail. The message must still reach both
        // subscribers, with null support data. The host is restored in finally so a failing wait
        // cannot leave it down for later tests.
        StubServer.DOWN.add("cs-ticket.crm.example");
        try {
            IGGNotificationMessageCenter.sharedInstance().handlePushMessage(IGGSDKConstant.PushMessageBusinessType.CRM,
                    new IGGPushCommonMessageInfo(), "{\"code\":101,\"id\":\"1\"}");
            Steps.await(() -> list.size() == 1 && chat.size() == 1);
        } finally {
            StubServer.DOWN.remove("cs-ticket.crm.example");
        }
        assertNull(list.get(0)[1]);
    }

    @Test
    public void pingStateWithoutSupportDataLeavesTheMonitorAsItIs() throws Exception {
        init("1");
        // Calls the ping listener directly with an empty State; with no support data in it,
        // isMessageServiceActive must stay false.
        Object pings = ReflectionHelpers.getField(IGGMessageManager.sharedInstance(), "pingController");
        ((PingController.PingListener) ReflectionHelpers.getField(pings, "listener")).onPing(new State());
        assertEquals(false, ReflectionHelpers.getField(IGGMessageManager.sharedInstance(), "isMessageServiceActive"));
    }

    @Test
    public void pingAnsweredAfterDestroySchedulesNoMorePings() throws Exception {
        // Only the delegate is set, with no init, so this PingController runs alone. It is
        // scheduled, asked for one state, then destroyed before the answer arrives. Once the
        // answer comes, its timer field must be null, so the late answer scheduled nothing.
        TestCrm.player(GAME, player.get(ApiClient.HEADER_SESSION));
        PingController pings = new PingController(state -> { });
        pings.schedule();
        CompletableFuture<State> answered = new CompletableFuture<>();
        pings.checkState(answered::complete);
        pings.destory();
        answered.get(15, TimeUnit.SECONDS);
        assertNull(ReflectionHelpers.getField(pings, "timer"));
    }

    @Test
    public void pingControllerDestroyedBeforeItsFirstScheduleStops() throws Exception {
        // Destroying a controller that was never scheduled must return without throwing.
        new PingController(state -> { }).destory();
    }

    @Test
    public void monitorWhoseBrokerNameDoesNotResolveTriesAgainAndItsStopRemovesItsReceiver() throws Exception {
        TestCrm.player(GAME, player.get(ApiClient.HEADER_SESSION));
        // Names under the reserved .invalid domain never resolve, so the monitor keeps trying.
        // start must still mark it started and register one connectivity receiver, and stop must
        // clear both.
        IGGMqttMessageMonitor monitor = new IGGMqttMessageMonitor(RuntimeEnvironment.getApplication(), iggId,
                "imq.invalid", "imq-standby.invalid", 2883);
        monitor.start();
        Steps.await(() -> started() && connectivityReceivers() == 1);
        monitor.stop();
        Steps.await(() -> !started() && connectivityReceivers() == 0);
    }

    /** The monitor service's connectivity receivers registered on the application. */
    private long connectivityReceivers() {
        // Matching on the class-name prefix also counts the service's nested and anonymous
        // receiver classes, whose names extend the outer name.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(IGGMessageMonitorService.class.getName()))
                .count();
    }

    /** The CRM initialised for this player, as the start does; the screens' subscriptions, the chat's on ticket. */
    private void init(String ticket) throws Exception {
        // Both the SDK session and the CRM delegate are set to this player, because the monitor's
        // login is built from its IGG id and session.
        IGGSession.currentSession = new IGGSession(iggId, player.get(ApiClient.HEADER_SESSION));
        TestCrm.init(GAME, player.get(ApiClient.HEADER_SESSION));
        IGGMessageManager.sharedInstance().subscribeMessage(IGGMessageType.SUPPORT,
                (available, info, message, support) -> {
                    // Callbacks without a message are skipped, so the lists count delivered
                    // messages only.
                    if (message != null) {
                        list.add(new Object[] {message, support, info});
                    }
                });
        // The chat subscription takes an int, so ticket must be a numeric id.
        IGGMessageManager.sharedInstance().subscribeMessage(IGGMessageType.SUPPORT, Integer.parseInt(ticket),
                (available, info, message, support) -> {
                    if (message != null) {
                        chat.add(new Object[] {message, support, info});
                    }
                });
    }

    /** Whether the monitor service has its connection (its record of it, with the settings it was given). */
    private boolean started() {
        return settings.getBoolean("isStarted", false);
    }

    /** Whether the monitor's MQTT client (its client id: game id + IGG id) is connected. */
    private boolean connected() {
        return !clients().isEmpty();
    }

    /** The receiving threads of the monitor's MQTT clients (one per connection). */
    private List<Thread> clients() {
        // The client id is the game id directly followed by the IGG id. The MQTT library names
        // each connected client's receiving thread after that id, so these threads count this
        // player's live connections.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MQTT Rec: " + GAME + iggId))
                .collect(Collectors.toList());
    }

    private void publish(String payload) throws Exception {
        // A separate client with its own id publishes at QoS 1 with the retained flag, so the
        // monitor still gets the message if it subscribes after the publish.
        MqttClient client = new MqttClient("tcp://imq.syvitia.com:2883", "test-" + iggId, new MemoryPersistence());
        client.connect();
        client.publish("/igg/crm/" + GAME + "/" + iggId, payload.getBytes(StandardCharsets.UTF_8), 1, true);
        client.disconnect();
        client.close();
    }
}
