/*
 * Keeps one toast on screen for about a chosen time by showing it again every 500 ms from a
 * handler on the main looper. show stores the duration and starts the repeating task. cancel
 * removes pending runs, hides the toast and resets the elapsed time, which only cancel resets.
 */
package com.syvitia.crm.common.component.toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Extra Toast which shows repeated
 *
 */

public class RepeatingToast {

    private static final int INTERVAL_MS = 500;

    private Context context = null;
    private Toast toast = null;
    private Handler handler = null;

    private int duration = 0;
    private int elapsed = 0;

    /**
     * Constructor
     *
     * @param context Context.
     */
    public RepeatingToast(Context context) {
        this.context = context;
        this.elapsed = 0;
        this.handler = new Handler(this.context.getMainLooper());
        this.toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Set text
     *
     * @param text Toast message.
     */
    public void setText(String text) {
        this.toast.setText(text);
    }

    /**
     * Show toast.
     *
     * @param duration Duration in milliseconds.
     */
    public void show(int duration) {
        this.duration = duration;
        this.handler.post(this.repeatTask);
    }

    /**
     * Cancel current toast.
     */
    public void cancel() {
        this.handler.removeCallbacks(this.repeatTask);
        this.toast.cancel();
        this.elapsed = 0;
    }

    // Task for repeating Toast.
    private Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            toast.show();
            // The repost happens before the check, so a cancel in the same run removes it.
            handler.postDelayed(repeatTask, INTERVAL_MS);
            // Example: show(1000) runs with elapsed at 0, 500 and 1000, each adding 500. The
            // fourth run, at 1500, exceeds 1000 and calls cancel.
            if (elapsed <= duration) {
                elapsed += INTERVAL_MS;
            } else {
                cancel();
            }
        }
    };
}
