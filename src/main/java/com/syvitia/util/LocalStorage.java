package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept on the device in a file of the given name.
 */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        // MODE_PRIVATE makes the file readable only by this app.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    /**
     * Null when the key is absent.
     */
    public String readString(String key) {
        return preferences.getString(key, null);
    }

    public void writeString(String key, String value) {
        // apply() writes to disk in the background; the new value reads back from these
        // preferences at once.
        preferences.edit().putString(key, value).apply();
    }
}
