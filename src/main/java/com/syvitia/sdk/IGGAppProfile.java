/*
 * Keeps app-level timestamps in the "app_profile" LocalStorage and announces first events through
 * IGGNotificationCenter. initialize records created_at on the first run and posts FIRST_START_UP.
 * updateLastLoginTime stores the current time and posts FIRST_LOGIN only when no login time was
 * stored before. setFieldWithEvents is the shared write path that tells a listener whether a key
 * was added or changed. Observers must be registered before these calls to receive the
 * notifications.
 */
package com.syvitia.sdk;

import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGGAppProfile {
    private static final String TAG = "IGGAppProfile";

    private static IGGAppProfile instance;

    /**
     * Built when the singleton is first created, so IGGSDK must already hold its application by
     * then.
     */
    private LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_profile");
    private boolean initializedJustNow;

    /**
     * Lazy and unsynchronized; every caller shares this one instance and its storage.
     */
    public static IGGAppProfile sharedInstance() {
        if (IGGAppProfile.instance == null) {
            IGGAppProfile.instance = new IGGAppProfile();
        }
        return IGGAppProfile.instance;
    }

    public void initialize() {
        this.checkFirstStart();
        Log.i(TAG, "Finish initializing");
    }

    public Date getLastLoginTime() {
        //parse
        try {
            // Times are written and read with the same pattern and the default time zone, so a
            // value round-trips to the second; text that does not parse gives null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this.storage.readString("last_logined_time"));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Date getCreateAtTime() {
        //parse
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this.storage.readString("created_at"));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void updateLastLoginTime() {
        Log.i(TAG, "The last start time is updated");
        this.setFieldWithEvents("last_logined_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                new FieldChangeListener() {

                    @Override
                    public void onFieldAdded(String valuse) {
                        // The notification's sender is this anonymous listener, not the profile.
                        IGGNotificationCenter.sharedInstance().postNotification(
                                new IGGNotification("FIRST_LOGIN", this));
                    }

                    @Override
                    public void onFieldChanged(String previousValue, String newValue) {
                    }
                });
    }

    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    private void checkFirstStart() {
        if (this.storage.keyExists("created_at")) {
            this.initializedJustNow = false;
        } else {
            String current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            this.storage.writeString("created_at", current);
            this.initializedJustNow = true;
            IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("FIRST_START_UP", this));

        }
    }

    public void setFieldWithEvents(String key, String value, FieldChangeListener listener) {
        // The new value is stored before the listener runs, so a listener that reads the key sees
        // it.
        if (this.storage.keyExists(key)) {
            String previous = this.storage.readString(key);
            this.storage.writeString(key, value);
            listener.onFieldChanged(previous, value);
        } else {
            this.storage.writeString(key, value);
            listener.onFieldAdded(value);
        }
    }

    private interface FieldChangeListener {
        void onFieldAdded(String value);

        void onFieldChanged(String previousValue, String newValue);
    }
}
