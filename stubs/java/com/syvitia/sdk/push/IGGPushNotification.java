/*
 * Stand-in for the SDK's push providers (GCM, ADM, GeTui): their push services can't be had here. A provider
 * registers at once with no server and reports its state through the broadcast that IGGPushServiceHelper listens for
 * (int extra PUSH_SERVICE_STATE: 1 registered, -1 failed), sent to the receivers given to registerReceiver. It
 * reports registered; only a test's own call may set `registerState` to -1. Push payloads reach the app through
 * IGGNotificationMessageCenter.handlePushMessage.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;

public abstract class IGGPushNotification {
    public static final String PUSH_SERVICE_STATE = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

    public static volatile int registerState = 1;

    /**
     * The device's push provider: GCM.
     */
    public static IGGPushNotification sharedInstance() {
        return IGGGCMPushNotification.sharedInstance();
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Registers; the state follows on the main thread, as a registration's answer comes after the call.
     */
    public void initialize(String id) {
        Context app = IGGSDK.sharedInstance().getApplication();
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(new Intent(getClass().getName())
                .setPackage(app.getPackageName()).putExtra(PUSH_SERVICE_STATE, registerState)));
    }

    /**
     * No registration is held anywhere, so there is nothing to undo.
     */
    public void uninitialize() {
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        IGGSDK.sharedInstance().getApplication().registerReceiver(receiver, new IntentFilter(getClass().getName()));
    }
}
