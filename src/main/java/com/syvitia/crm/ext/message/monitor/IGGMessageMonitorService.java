/*
 * Keeps one MQTT connection to a broker alive while the service's job instances come and go, and
 * turns broker messages into package-local broadcasts. The static action methods queue intents,
 * and onHandleWork dispatches each one by its action. A start saves the settings to preferences,
 * resolves the primary and standby host names into one list of addresses, and starts a thread that
 * connects to the next address and subscribes to this client's topic. Failed connects, lost
 * connections and connectivity changes all go through reconnectIfNecessary, which acts only for
 * the newest instance, recorded by toString under PREF_CURRENT_SERVICE_HASH. The static running
 * field and the PREF_STARTED flag tie a later stop job to the instance that made the connection.
 */
package com.syvitia.crm.ext.message.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.syvitia.crm.common.utils.IGGLogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Holds one broker connection across separate work items: connection state lives in instance
 * fields, while the static running field and the preferences link the instances.
 */
public class IGGMessageMonitorService extends JobIntentService {

    public static final String TAG = "MessageMonitorService";
    /**
     * Name of the private preferences file that holds the started flag, the newest instance's hash
     * and the saved connection settings.
     */
    public static final String PREF_NAME = "IGGMessageMonitorService";
    public static final String PREF_RETRY = "retryInterval";
    /**
     * Written only through setStarted and read by wasStarted, so a restart from a null intent
     * knows whether to reconnect.
     */
    public static final String PREF_STARTED = "isStarted";
    /**
     * Each new instance writes its toString here in onCreate, so the last one created wins;
     * connectionLost and reconnectIfNecessary do nothing in any instance whose toString no longer
     * matches.
     */
    public static final String PREF_CURRENT_SERVICE_HASH = "current_service_hash";

    private static final String ACTION_SUBSCRIBE = "MQTT.SUBSCRIBE";
    private static final String ACTION_PUBLISH = "MQTT.PUBLISH";
    private static final String ACTION_KEEPALIVE = "MQTT.KEEP_ALIVE";
    private static final String ACTION_RECONNECT = "MQTT.RECONNECT";
    private static final String ACTION_START = "MQTT.START";
    private static final String ACTION_STOP = "MQTT.STOP";
    /**
     * onRecieve appends "." plus the game id, so receivers register for one game at a time.
     */
    public static final String ACTION_RECEIVED = "message.received";
    public static final String ACTION_FAILURE = "message.failure";

    /**
     * These extra names also serve as preference keys, both when a start is saved and when
     * handleCrashedService reads the settings back.
     */
    public static final String BROKER_HOST_NAME = "broker_host_name";
    public static final String CLIENT_ID = "client_id";
    public static final String GAME_ID = "game_id";
    public static final String TOPIC = "topic";
    public static final String MESSAGE = "message";
    public static final String PAYLOAD = "payload";

    public static final String STANDBY_BROKER_HOST_NAME = "standby_broker_host_name";
    public static final String BROKER_PORT_NUM = "broker_port_num";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * JobIntentService expects every enqueue for this class to use this same job id.
     */
    private static final int JOB_ID = 10112;

    /**
     * Per-instance mirror of PREF_STARTED; change it only through setStarted so the two stay in
     * step.
     */
    private boolean isStarted;

    // the instance that started the connection (null once stopped): each job's instance ends with its work, the
    // connection outlives it
    private static IGGMessageMonitorService running;

    /**
     * 1000 * 60 * 28 = 1,680,000 ms, the period of the repeating keep-alive alarm.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 28;

    private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;

    private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;

    private String clientId;
    private String standbyBrokerHostName;
    private String brokerHostName;
    private int brokerPortNum;
    private String username;
    private String password;
    private String gameId;
    /**
     * Primary addresses first, then standby addresses; currentMqttServerIndex points at the next
     * one to try.
     */
    private List<String> mqttServers = new ArrayList<String>();
    private int currentMqttServerIndex = 0;

    private LogFile log;

    /*
     * We store in the preferences whether or not the service has been started
     */

    private SharedPreferences preferences;

    /*
     * We also hold a reference to the Connectivity Manager as it is
     * needed to check whether the network is available
     */
    private ConnectivityManager connectivityManager;

    /**
     * Null whenever there is no live connection; a connect thread sets it, and failures, loss and
     * stop clear it.
     */
    private MqttConnection mqttConnection;

    /**
     * With a clean session the broker keeps no subscriptions between connections, so connect
     * subscribes again after every connection.
     */
    private static boolean MQTT_CLEAN_START = true;

    /**
     * Keep-alive interval in seconds handed to the MQTT client, separate from the 28-minute alarm.
     */
    private static short MQTT_KEEP_ALIVE = 30;

    /**
     * One QoS entry, matched by index to the single-topic array that subscribeToTopic builds.
     */
    private static int[] MQTT_QUALITIES_OF_SERVICE = { 1 };

    private long startTime;
    /**
     * Replaced after each cancel in cancelReconnectForTimer.
     */
    private Timer reconnectTimer = new Timer();

    // a connect thread is under way (until its connection is made or has failed)
    private volatile boolean connecting;


    /**
     * The bundle carries the connection settings read in the start branch of onHandleWork.
     */
    public static void actionStart(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, IGGMessageMonitorService.class);
        intent.setAction(ACTION_START);
        intent.putExtras(bundle);
        startService(ctx, intent);
    }

    public static void actionStop(Context ctx) {
        Intent intent = new Intent(ctx, IGGMessageMonitorService.class);
        intent.setAction(ACTION_STOP);
        startService(ctx, intent);
    }

    public static void actionSubscribe(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, IGGMessageMonitorService.class);
        intent.setAction(ACTION_SUBSCRIBE);
        intent.putExtras(bundle);
        startService(ctx, intent);
    }

    public static void actionPublish(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, IGGMessageMonitorService.class);
        intent.setAction(ACTION_PUBLISH);
        intent.putExtras(bundle);
        startService(ctx, intent);
    }

    /**
     * Queues the same keep-alive action that the repeating alarm sends.
     */
    public static void actionPing(Context ctx) {
        Intent intent = new Intent(ctx, IGGMessageMonitorService.class);
        intent.setAction(ACTION_KEEPALIVE);
        startService(ctx, intent);
    }

    /**
     * From Android O the intent goes in as JobIntentService work; on older versions a plain
     * startService hands it to the service, which still runs it through onHandleWork.
     */
    private static void startService(Context ctx, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enqueueWork(ctx, intent);
        } else {
            ctx.startService(intent);
        }
    }

    private static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, IGGMessageMonitorService.class, JOB_ID, work);
    }

    /**
     * The system may create a new instance per job, so each one records its toString as the newest
     * owner and opens its own log file.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        log("Creating service" + this);
        startTime = System.currentTimeMillis();

        // Get instances of preferences and connectivity manager
        preferences = getSharedPreferences(PREF_NAME,
                MODE_PRIVATE);

        // commit writes synchronously, so the hash is stored before any connection callback can
        // compare against it.
        preferences.edit()
                .putString(PREF_CURRENT_SERVICE_HASH, toString()).commit();

        // If the log file cannot be opened, log stays null and log() writes to logcat only.
        try {
            log = new LogFile();
            Log.i(TAG, "Opened log at " + log.getPath());
        } catch (IOException e) {
            Log.e(TAG, "Failed to open log", e);
        }

        // get system services
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Restores the connection settings saved in the preferences and starts again
    private void handleCrashedService() {
        // Acts only if the last run left the started flag set. The saved settings are restored,
        // and the port defaults to 1883 when none was saved.
        if (wasStarted() == true) {
            log("Handling crashed service...");

            // Clears any keep-alive alarm left by an earlier run; a successful connection
            // schedules it again.
            stopKeepAlives();

            clientId = preferences.getString(CLIENT_ID, null);
            standbyBrokerHostName = preferences.getString(STANDBY_BROKER_HOST_NAME,"");
            brokerHostName = preferences.getString(BROKER_HOST_NAME,"");
            username = preferences.getString(USERNAME,"");
            password = preferences.getString(PASSWORD,"");
            gameId = preferences.getString(GAME_ID, "");
            brokerPortNum = preferences.getInt(BROKER_PORT_NUM, 1883);

            setMqttServerIPs(brokerHostName, standbyBrokerHostName);

            start();
        }
    }

    /**
     * The connection, its threads and the connectivity receiver on the application context are
     * left running; only a STOP action closes them.
     */
    @Override
    public void onDestroy() {
        log("Service destroyed (started=" + isStarted + ")");

        // the connection stays up until a stop job

        try {
            if (log != null)
                log.close();
        } catch (IOException e) {}
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // Below Android O the service is started, not bound, so no binder is returned; from O
        // binding goes to JobIntentService's job machinery.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return super.onBind(intent);
    }

    /**
     * Runs on JobIntentService's worker thread, one work item at a time; the Runnable executes
     * inline, so the job lasts only while its branch runs.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        log("Service started with intent=" + intent);

        // Do an appropriate action based on the intent.
        if (intent == null) {
            handleCrashedService();
            return;
        }

        // the job lasts as long as its action's work
        new Runnable() {
            @Override
            public void run() {
                // Stops the instance that made the connection, falling back to this one. running
                // is cleared first, so a connect thread still under way sees the mismatch
                // afterwards and stops itself.
                if (intent.getAction().equals(ACTION_STOP) == true) {
                    IGGMessageMonitorService monitor = running;
                    running = null;
                    (monitor != null ? monitor : IGGMessageMonitorService.this).stop();
                    // Make sure the service is torn down
                    stopSelf();
                } else if (intent.getAction().equals(ACTION_START) == true) {

                    // Missing string extras become null, and a missing port becomes 1883.
                    clientId = intent.getStringExtra(CLIENT_ID);
                    standbyBrokerHostName = intent.getStringExtra(STANDBY_BROKER_HOST_NAME);
                    brokerHostName = intent.getStringExtra(BROKER_HOST_NAME);
                    gameId = intent.getStringExtra(GAME_ID);
                    username = intent.getStringExtra(USERNAME);
                    password = intent.getStringExtra(PASSWORD);
                    brokerPortNum = intent.getIntExtra(BROKER_PORT_NUM, 1883);

                    // Saved so that handleCrashedService can rebuild the same connection after a
                    // restart.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(CLIENT_ID, clientId);
                    editor.putString(STANDBY_BROKER_HOST_NAME, standbyBrokerHostName);
                    editor.putString(BROKER_HOST_NAME, brokerHostName);
                    editor.putString(GAME_ID, gameId);
                    editor.putString(USERNAME, username);
                    editor.putString(PASSWORD, password);
                    editor.putInt(BROKER_PORT_NUM, brokerPortNum);
                    editor.commit();

                    // Addresses must be resolved before start, since the connect thread picks from
                    // this list.
                    setMqttServerIPs(brokerHostName, standbyBrokerHostName);
                    start();
                } else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
                    keepAlive();
                } else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
                    reconnectIfNecessary();
                } else if (intent.getAction().equals(ACTION_SUBSCRIBE) == true) {
                    // Subscribes only if a connection is up; otherwise the request is dropped.
                    String topicName = intent.getStringExtra(TOPIC);
                    Log.i(TAG, "topicName:" + topicName);
                    subscribeToTopic(topicName);
                } else if (intent.getAction().equals(ACTION_PUBLISH) == true) {
                    String topicName = intent.getStringExtra(TOPIC);
                    String message = intent.getStringExtra(MESSAGE);
                    Log.i(TAG, "topicName:" + topicName);
                    Log.i(TAG, "message:" + message);
                    publishToTopic(topicName, message);
                }
            }
        }.run();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Short form for messages without an exception.
     */
    private void log(String message) {
        log(message, null);
    }

    /**
     * Logs to logcat, with the stack trace when e is given, and appends the message to the log
     * file if one is open; file write errors are ignored.
     */
    private void log(String message, Throwable e) {
        if (e != null) {

            Log.e(TAG, message, e);

        } else {

            Log.i(TAG, message);

        }

        if (log != null)
            try {
                log.println(message);
            } catch (IOException ex) {}
    }

    // Reads whether or not the service has been started from the preferences
    private boolean wasStarted() {
        return preferences.getBoolean(PREF_STARTED, false);
    }

    // Sets whether or not the services has been started in the preferences.
    private void setStarted(boolean started) {
        preferences.edit().putBoolean(PREF_STARTED, started).commit();
        isStarted = started;
    }

    /**
     * isStarted becomes true only when the connect thread finishes, so a second start while
     * connecting gets past this check; the connecting flag in connect then keeps it from opening a
     * second connection.
     */
    private synchronized void start() {
        log("Starting service...");

        // Do nothing, if the service is already running.
        if (isStarted == true) {
            Log.w(TAG, "Attempt to start connection that is already active");
            return;
        }

        // Set before connect so the connect thread's ownership check matches this instance.
        running = this;
        // Establish an MQTT connection
        connect();

        // Register a connectivity listener
        getApplicationContext().registerReceiver(connectivityChangedListener, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    private synchronized void stop() {
        // Do nothing, if the service is not running.
        if (isStarted == false) {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }

        // Cleared first, so reconnectIfNecessary calls that arrive during teardown do nothing.
        setStarted(false);

        // Remove the connectivity receiver (a stop that came while a reconnect was connecting has removed it)
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            getApplicationContext().unregisterReceiver(connectivityChangedListener);
        } catch (IllegalArgumentException e) {
            log("Connectivity receiver already removed");
        }

        // Drops any pending timer reconnect so it cannot reopen the connection.
        cancelReconnect();

        /*
         * Destroy the MQTT connection if there is one
         */
        if (mqttConnection != null) {
            log("disconnect...");
            mqttConnection.disconnect();
            mqttConnection = null;
        }
    }

    /**
     * The check-and-set on connecting is under the lock, while the blocking client connect runs on
     * its own thread outside it.
     */
    private synchronized void connect() {
        // a second client with the same client id would push the first one off the broker
        if (connecting) {
            return;
        }
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                log("Connecting...");
                // a client ID is required to connect
                if (clientId == null) {
                    // Returns without marking started or scheduling a retry, so nothing reconnects
                    // until a new start supplies an id.
                    log("Client ID not found.");
                    connecting = false;
                    return;
                }

                try {
                    Log.i(TAG, "clientId:" + clientId + ", currentBrokerHostName:" +", standbyBrokerHostName:" + standbyBrokerHostName + ", brokerHostName:" + brokerHostName + ", brokerPortNum:" + brokerPortNum);
                    Log.i(TAG, "username:" + username + ", password:" + "***");
                    Log.i(TAG, "gameId:" + gameId);

                    // no address yet (the names did not resolve before): look them up again
                    if (mqttServers.isEmpty()) {
                        setMqttServerIPs(brokerHostName, standbyBrokerHostName);
                    }
                    // If the list is still empty after a second lookup, get throws
                    // IndexOutOfBoundsException, which the generic catch turns into a scheduled
                    // retry.
                    String currenMqttServer = mqttServers.get(currentMqttServerIndex);

                    Log.i(TAG, "currentMqttServer(" + currentMqttServerIndex + "):" + currenMqttServer);

                    // the next attempt uses the following server on the list
                    nextMqttToConnect();
                    // The broker sees the game id and client id joined, for example "g1" + "u9"
                    // gives "g1u9".
                    mqttConnection = new MqttConnection(gameId + clientId, currenMqttServer, brokerPortNum, username, password);
                    connecting = false;
                    setStarted(true);
                    // a stop, or a newer start, came while this one was connecting
                    if (running != IGGMessageMonitorService.this) {
                        stop();
                        return;
                    }
                    subscribeToTopic(topicName());
                } catch(MqttException e) {
                    connecting = false;
                    // Schedule a reconnect, if we failed to connect
                    e.printStackTrace();
                    log("MqttException: "
                            + (e.getMessage() != null ? e.getMessage()
                            : "NULL"));
                    int reason_code = e.getReasonCode();
                    log("connect fail:" + reason_code);
                    // Marked started even on failure, so the scheduled reconnect passes its
                    // isStarted check and a later stop can tear things down.
                    setStarted(true);

                    // A failed login is not retried; stop clears the started flag and removes the
                    // receiver.
                    if (reason_code != MqttException.REASON_CODE_FAILED_AUTHENTICATION) {
                        reconnect();
                    }else{
                        stop();
                    }
                } catch (Exception e) {
                    connecting = false;
                    e.printStackTrace();
                    // started, so that the scheduled reconnect tries again and a stop ends it
                    setStarted(true);
                    // Retries only if the network is up; otherwise the connectivity receiver
                    // restarts things later.
                    reconnect();
                }

            }
        }).start();
    }

    /**
     * Wraps to 0 after the last address and resolves the host names again, so changed DNS records
     * are used on the next round.
     */
    private void nextMqttToConnect() {
        currentMqttServerIndex++;

        if (currentMqttServerIndex == mqttServers.size()) {
            // try from first server on list
            currentMqttServerIndex = 0;
            // refresh servers
            setMqttServerIPs(brokerHostName, standbyBrokerHostName);
        }
    }

    /**
     * With no network nothing is scheduled; the next connectivity broadcast calls
     * reconnectIfNecessary instead.
     */
    private void reconnect() {
        if (isNetworkAvailable() == true) {
            scheduleReconnect();
        }
    }

    /**
     * Invoked by the repeating alarm. If sendKeepAlive throws, the connection is closed and
     * dropped, and any pending timer reconnect is cancelled.
     */
    private synchronized void keepAlive() {
        try {
            // Send a keep alive, if there is a connection.
            if (isStarted == true && mqttConnection != null) {
                mqttConnection.sendKeepAlive();
            }
        } catch (MqttException e) {
            log("MqttException: "
                    + (e.getMessage() != null ? e.getMessage()
                    : "NULL"), e);

            if (mqttConnection != null) {

                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }

    /**
     * Does nothing unless started with a live connection. On an MqttException the connection is
     * closed, dropped and its pending reconnect cancelled, and no new reconnect is scheduled here.
     */
    private synchronized void subscribeToTopic(String topicName) {
        try {
            Log.i(TAG, "isStarted:" + isStarted + ", " + (mqttConnection != null ? mqttConnection.toString() : "null"));
            // Subscribe, if there is a connection.
            if (isStarted == true && mqttConnection != null) {
                Log.i(TAG, "subscribeToTopic");
                mqttConnection.subscribeToTopic(topicName);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            log("MqttException: "
                    + (e.getMessage() != null ? e.getMessage()
                    : "NULL"), e);

            Log.i(TAG, "MqttException: "
                    + (e.getMessage() != null ? e.getMessage()
                    : "NULL"));
            if (mqttConnection != null) {

                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }

    /**
     * Same guard and failure handling as subscribeToTopic.
     */
    private synchronized void publishToTopic(String topicName, String message) {
        try {
            Log.i(TAG, "isStarted:" + isStarted + ", " + (mqttConnection != null ? mqttConnection.toString() : "null"));
            // Publish, if there is a connection.
            if (isStarted == true && mqttConnection != null) {
                Log.i(TAG, "publishToTopic");
                Log.i(TAG, "publishToTopic:" + topicName);
                mqttConnection.publishToTopic(topicName, message);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            log("MqttException: "
                    + (e.getMessage() != null ? e.getMessage()
                    : "NULL"), e);

            Log.i(TAG, "MqttException: "
                    + (e.getMessage() != null ? e.getMessage()
                    : "NULL"));
            if (mqttConnection != null) {

                mqttConnection.disconnect();
                mqttConnection = null;
                cancelReconnect();
            }
        }
    }


    /**
     * Wraps one MQTT client and serves as its callback, so lost connections and incoming messages
     * come back into the service.
     */
    private class MqttConnection implements MqttCallback {

        MqttClient client = null;
        String clientId;

        public MqttConnection(String clientId, String mqttServer, int port, String user, String pass) throws MqttException {
            String mqttBrockerUrl = "tcp://" + mqttServer + ":" + port;
            // Create connection spec
            this.clientId = clientId;
            // Memory persistence keeps in-flight QoS state only for the life of this client.
            client = new MqttClient(mqttBrockerUrl, this.clientId, new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(user);
            options.setPassword(pass.toCharArray());
            options.setCleanSession(MQTT_CLEAN_START);

            options.setKeepAliveInterval(MQTT_KEEP_ALIVE);
            client.connect(options);
            startTime = System.currentTimeMillis();
            // The keep-alive alarm starts only after a successful connect.
            startKeepAlives();
        }

        // Disconnect
        public void disconnect() {
            try {

                stopKeepAlives();
                client.disconnect(0L);
            } catch (Exception e) {
                log("MqttException" + (e.getMessage() != null? e.getMessage():" NULL"), e);
            }
        }

        private void subscribeToTopic(String topicName) throws MqttException {
            // When not connected this logs and returns without throwing, so callers see no error.
            if ((client == null) || (!client.isConnected())) {
                log("Connection errorNo connection");
                Log.i(TAG, "Connection errorNo connection");
            } else {
                Log.i(TAG, "topicName:" + topicName);
                String topics[] = { topicName };
                client.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
            }
        }

        // Publishing is not implemented; nothing is sent.
        private void publishToTopic(String topicName, String message) throws MqttException {
        }

        // Only logs; no ping is sent to the broker.
        public void sendKeepAlive() throws MqttException {
            log("Sending keep alive");
        }

        /**
         * Called on the MQTT client's thread. An instance that is no longer the newest ignores the
         * loss; otherwise it drops the connection and tries to reconnect right away.
         */
        @Override
        public void connectionLost(Throwable cause) {
            log("Loss of connection" + "connection downed"+ IGGMessageMonitorService.this.toString());
            cause.printStackTrace();
            if (!preferences.getString(PREF_CURRENT_SERVICE_HASH,"").equals(IGGMessageMonitorService.this.toString())) {
                log("duplication service ");
                return;
            }
            stopKeepAlives();
            mqttConnection = null;
            reconnectIfNecessary();
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // The message's toString gives the payload as text.
            onRecieve(topic, message.toString());
        }
    }
    /**
     * Schedules a repeating alarm that sends ACTION_KEEPALIVE to this service. stopKeepAlives
     * builds the same intent and request code 0, so its cancel matches this alarm.
     */
    private void startKeepAlives() {

        // Alarm Service消息服务
        Intent intent = new Intent();
        // 为Intent设置Action,Category属性
        intent.setClass(this,IGGMessageMonitorService.class); //IGGMessageMonitorService是后台服务消息
        intent.setAction(ACTION_KEEPALIVE); //ACTION_KEEPALIVE 是服务的动作,在前面找了。
        // immutable: from Android 12 an app targeting it must say, or getService throws
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // 使用AlarmManger向服务发出请求消息
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Fires first at now + 1,680,000 ms and then at that interval; RTC_WAKEUP wakes the device
        // for it.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                KEEP_ALIVE_INTERVAL, pi );
    }

    /**
     * Builds a PendingIntent equal to the one in startKeepAlives, which is how the alarm manager
     * finds the alarm to cancel.
     */
    private void stopKeepAlives() {
        // Alarm Service消息服务
        Intent intent = new Intent();
        // 为Intent设置Action,Category属性
        intent.setClass(this, IGGMessageMonitorService.class); //IGGMessageMonitorService是后台服务消息
        intent.setAction(ACTION_KEEPALIVE); //ACTION_KEEPALIVE 是服务的动作,在前面找了。
        // immutable: from Android 12 an app targeting it must say, or getService throws
        PendingIntent pi = PendingIntent.getService(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // 使用AlarmManger向服务取消请求
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * An index of 0 means every address has been tried this round, so the retry waits 30000 ms;
     * otherwise the next address is tried at once.
     */
    public void scheduleReconnect() {
        scheduleReconnectByTimer(currentMqttServerIndex == 0 ? 30000 : 0);
    }

    /**
     * The task runs on the timer's own thread and goes through the same checks as every other
     * reconnect.
     */
    private void scheduleReconnectByTimer(long retryInterval) {
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                reconnectIfNecessary();
            }
        }, retryInterval);
    }

    private void scheduleReconnectByAlarmManager(long retryInterval, long now) {
        Intent intent = new Intent();
        intent.setClass(this, IGGMessageMonitorService.class);
        intent.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + retryInterval, pi);
    }

    /**
     * Only the timer path is cancelled.
     */
    public void cancelReconnect() {
        cancelReconnectForTimer();
    }

    /**
     * A cancelled Timer rejects new tasks, so it is replaced.
     */
    private void cancelReconnectForTimer() {
        reconnectTimer.cancel();
        // a cancelled timer cannot schedule again, so later reconnects need a fresh one
        reconnectTimer = new Timer();
    }

    private void cancelReconnectForAlarmManager() {
        Intent intent = new Intent();
        intent.setClass(this, IGGMessageMonitorService.class);
        intent.setAction(ACTION_RECONNECT);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * Reconnects only if all four conditions hold: the network is up, the service is started, no
     * connection exists, and this instance is the newest. For example, after stop clears the
     * started flag, a pending timer task does nothing.
     */
    private synchronized void reconnectIfNecessary() {
        if (isNetworkAvailable() == true && isStarted == true && mqttConnection == null &&
                preferences.getString(PREF_CURRENT_SERVICE_HASH,"").equals(IGGMessageMonitorService.this.toString())) {
            log("Reconnecting...");
            connect();
        }
    }

    private boolean isNetworkAvailable() {
        // With no active network the result is false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }

        return info.isConnected();
    }

    // This receiver listeners for network changes and updates the MQTT connection accordingly
    private BroadcastReceiver connectivityChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get network info
            NetworkInfo info = intent.getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);

            // A broadcast without network info counts as disconnected.
            boolean hasConnectivity = info != null && info.isConnected();

            log("Connectivity changed: connected=" + hasConnectivity);

            // On loss the connection is closed and the timer cleared; the next connected broadcast
            // reconnects through reconnectIfNecessary.
            if (hasConnectivity) {
                reconnectIfNecessary();
            } else if (mqttConnection != null) {

                // if there no connectivity, make sure MQTT connection is destroyed
                mqttConnection.disconnect();
                cancelReconnect();
                mqttConnection = null;
            }
        }
    };

    /**
     * setPackage keeps the broadcast inside this app. For game id "g1" the action is
     * "message.received.g1", and the extras are named "topic" and "payload".
     */
    public void onRecieve(String topic, String payload) {
        IGGLogUtils.printInfo(TAG, "topic:" + topic);
        IGGLogUtils.printInfo(TAG, "payload:" + payload);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_RECEIVED + "." + gameId);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("topic", topic);
        broadcastIntent.putExtra("payload", payload);
        sendBroadcast(broadcastIntent);
    }

    /**
     * For game id "g1" and client id "u9" this gives "/igg/crm/g1/u9".
     */
    public String topicName() {
        String topicName = "/igg/crm/" + gameId + "/" + clientId;
        log("topicName:" + topicName);
        return topicName;
    }

    /**
     * Clears and rebuilds the list with primary addresses first, so index 0 is always a primary
     * address when that name resolved. A name that fails to resolve adds nothing.
     */
    private void setMqttServerIPs(String brokerHostName, String newBrokerHostName) {

        List<String> brokerIps = getAllByName(brokerHostName);
        List<String> newBrokerIps = getAllByName(newBrokerHostName);

        mqttServers.clear();

        if (brokerIps != null) {
            mqttServers.addAll(brokerIps);
        }
        if (newBrokerIps != null) {
            mqttServers.addAll(newBrokerIps);
        }
    }

    /**
     * Returns every address the host resolves to as text; an UnknownHostException is logged and
     * gives an empty list.
     */
    private List<String> getAllByName(String host) {
        List<String> ips = new ArrayList<String>();

        try {
            InetAddress[] allIpsForHost = InetAddress.getAllByName(host);

            for (InetAddress inetAddress : allIpsForHost) {
                String ip = inetAddress.getHostAddress();
                Log.d(TAG, "IP(form " + host + "):" + ip);

                ips.add(ip);
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "", e);
        }

        return ips;
    }
}
