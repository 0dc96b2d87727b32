/*
 * Keeps one Toast for the whole process, created with the first Context passed to sharedInstance
 * and reused by each show call. A new message replaces the text of that same toast instead of
 * stacking a new one.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单Toast
 */
public class IGGToast {
    private Toast toast;
    private static IGGToast instance;

    public static IGGToast sharedInstance(Context context) {
        if (instance == null) {
            synchronized (IGGToast.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance. Contexts passed in later calls are ignored.
                if (instance == null) {
                    instance = new IGGToast(context);
                }
            }
        }
        return instance;
    }

    private IGGToast(Context context) {
        this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Show Toast(UI Thread)
     */
    public void show(String content) {
        toast.setText(content);
        toast.show();
    }

    /**
     * Show Toast(UI Thread)
     */
    public void show(int contentId) {
        toast.setText(contentId);
        toast.show();
    }
}
