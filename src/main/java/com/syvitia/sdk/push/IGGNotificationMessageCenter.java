package com.syvitia.sdk.push;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes push messages by business type: each business (e.g. the CRM) registers one listener, and
 * a push payload of that type is handed to it.
 */
public class IGGNotificationMessageCenter {
    private static IGGNotificationMessageCenter instance;

    private final Map<IGGSDKConstant.PushMessageBusinessType, IGGPushMesageListener> listeners = new HashMap<>();

    public interface IGGPushMesageListener {
        void handleMessage(IGGPushCommonMessageInfo info, String payload);
    }

    /**
     * Synchronized so that two threads racing on first use still get one instance.
     */
    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    /**
     * One listener per business type; a later one replaces the earlier.
     */
    public synchronized void addPushMessageLister(IGGSDKConstant.PushMessageBusinessType type, IGGPushMesageListener listener) {
        // HashMap keeps one value per key, so put() drops the earlier listener of this type.
        listeners.put(type, listener);
    }

    public synchronized void removePushMessageLister(IGGSDKConstant.PushMessageBusinessType type) {
        listeners.remove(type);
    }

    /**
     * Hands a received push payload to the listener of its business type; returns false when none
     * is registered.
     */
    public boolean handlePushMessage(IGGSDKConstant.PushMessageBusinessType type, IGGPushCommonMessageInfo info, String payload) {
        IGGPushMesageListener listener;
        synchronized (this) {
            // Only the lookup holds the lock; the listener runs outside it, so a slow handler does
            // not block other threads from adding or removing listeners meanwhile.
            listener = listeners.get(type);
        }
        if (listener == null) {
            return false;
        }
        listener.handleMessage(info, payload);
        return true;
    }
}
