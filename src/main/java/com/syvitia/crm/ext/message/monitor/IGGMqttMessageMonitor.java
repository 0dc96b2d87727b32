/*
 * Bridges a game client to a background MQTT messaging service. start() registers a broadcast
 * receiver for the game's message action, then passes broker and credential settings to the
 * service, which broadcasts each incoming message back with topic and payload extras. The receiver
 * hands these to the optional listener. subscribeToTopic and publishToTopic forward requests to
 * the same service. stop() halts the service and detaches the receiver, while uninitialize() only
 * detaches the receiver.
 */
package com.syvitia.crm.ext.message.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class IGGMqttMessageMonitor {

    private static final String TAG = "IGGMqttMessageMonitor";
    private Context context;
    private String iggId;
    private String brokerHostName;
    private String standbyBrokerHostName;
    private int brokerPortNum;
    /**
     * May be null or replaced at any time; it is read on each broadcast, so a message that arrives
     * with no listener set is only logged and then dropped.
     */
    private MessageListener listener;

    public IGGMqttMessageMonitor(Context context, String iggId, String brokerHostName, String standbyBrokerHostName, int brokerPortNum) {
        this.context = context;
        this.iggId = iggId;
        this.brokerHostName = brokerHostName;
        this.standbyBrokerHostName = standbyBrokerHostName;
        this.brokerPortNum = brokerPortNum;
    }

    public void setMqttMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Created once per monitor, so the instance registered in start() is the one unregistered in
     * stop() or uninitialize(); unregistering requires that exact instance.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {

            Log.i(TAG, "messageReceiver action:" + data.getAction());

            String topic = data.getStringExtra("topic");
            String payload = data.getStringExtra("payload");

            IGGLogUtils.printInfo(TAG, "topic:" + topic);
            IGGLogUtils.printInfo(TAG, "payload:" + payload);

            if (listener != null) {
                listener.onMessage(topic, payload);
            }
        }
    };

    public void start() {
        IntentFilter filter = new IntentFilter();
        // The action carries the game id, e.g. game id 1051 gives "message.received.1051", so this
        // receiver matches only broadcasts for the current game.
        filter.addAction("message.received." + IGGCRM.getIGGCRMDelegate().getGameId());

        // From API 33 a runtime receiver must declare whether it is exported; not exported keeps
        // other apps from delivering to it. Below that, the app's own signature permission (in the
        // manifest) does: only the monitor service's broadcast reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(messageReceiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The receiver is registered before the service is asked to start, so broadcasts the
        // service sends from then on already have a target.
        Bundle data = new Bundle();
        data.putString("client_id", iggId);
        data.putString("broker_host_name", brokerHostName);
        data.putString("standby_broker_host_name", standbyBrokerHostName);
        data.putInt("broker_port_num", brokerPortNum);
        data.putString("game_id", IGGCRM.getIGGCRMDelegate().getGameId());
        // Username joins the delegate's IGG id and game id with a colon, e.g. "12" and "34" give
        // "12:34"; client_id instead comes from the constructor argument.
        data.putString("username", IGGCRM.getIGGCRMDelegate().getIGGId() + ":" + IGGCRM.getIGGCRMDelegate().getGameId());
        data.putString("password", IGGCRM.getIGGCRMDelegate().getAccesskey());
        IGGMessageMonitorService.actionStart(context, data);
    }

    public void stop() {
        IGGMessageMonitorService.actionStop(context);
        // unregisterReceiver throws when the receiver is not registered, as after an earlier stop
        // or without a start; catching that lets stop and uninitialize be called in any order or
        // more than once.
        try {
            context.unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike stop, this leaves the service running and only detaches this monitor from its
     * broadcasts.
     */
    public void uninitialize() {
        try {
            context.unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hands the topic to the service in a Bundle; messages on it come back through
     * messageReceiver.
     */
    public void subscribeToTopic(String topic) {
        Bundle data = new Bundle();
        data.putString("topic", topic);
        IGGMessageMonitorService.actionSubscribe(context, data);
    }

    public void publishToTopic(String topic, String message) {
        Bundle data = new Bundle();
        data.putString("topic", topic);
        data.putString("message", message);
        IGGMessageMonitorService.actionPublish(context, data);
    }

    public interface MessageListener {
        void onMessage(String topic, String payload);
    }
}
