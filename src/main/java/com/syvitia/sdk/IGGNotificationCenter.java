/*
 * Dispatches named notifications to observers registered by name. A HashMap holds one list per
 * name, and add, remove and clear change those lists. postNotification calls each observer for the
 * notification's name synchronously, in registration order, on the posting thread.
 */
package com.syvitia.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class IGGNotificationCenter {
    private static final String TAG = "IGGNotificationCenter";

    public interface NotificationObserver {
        void onNotification(IGGNotification notification);
    }

    private static IGGNotificationCenter instance;

    private HashMap<String, ArrayList<NotificationObserver>> observers = new HashMap<String, ArrayList<NotificationObserver>>();

    public static IGGNotificationCenter sharedInstance() {
        if (IGGNotificationCenter.instance == null) {
            IGGNotificationCenter.instance = new IGGNotificationCenter();
        }
        return IGGNotificationCenter.instance;
    }


    public void addObserver(String notificationName, NotificationObserver observer) {
        Log.i(TAG, "addObserver notificationName:" + notificationName);
        if (!observers.containsKey(notificationName)) {
            this.observers.put(notificationName, new ArrayList<NotificationObserver>());
        }

        // Duplicates are checked with equals, so registering the same observer twice for a name
        // keeps one entry.
        if (!this.observers.get(notificationName).contains(observer)) {
            this.observers.get(notificationName).add(observer);
        }
    }

    public void removeObserver(String notificationName, NotificationObserver observer) {
        if (!this.observers.containsKey(notificationName)) {
            return;
        }

        if (this.observers.get(notificationName).contains(observer)) {
            // An emptied list stays in the map; only clearObservers removes the name.
            this.observers.get(notificationName).remove(observer);
        }
    }

    public void clearObservers(String notificationName) {
        if (this.observers.containsKey(notificationName)) {
            this.observers.remove(notificationName);
        }
    }

    public void postNotification(IGGNotification notification) {
        String name = notification.getName();
        Log.i(TAG, "containsKey:" + name);
        // A name with no registered observers is dropped without error.
        if (observers.containsKey(name)) {
            Log.i(TAG, "containsKey:" + name);
            for (NotificationObserver observer : observers.get(notification.getName())) {
                observer.onNotification(notification);
            }
        }
    }
}
