package com.syvitia.crm.ext.message;

import com.syvitia.crm.model.message.bean.State;

import java.util.Timer;
import java.util.TimerTask;

public class PingController {

    public interface PingListener {
        void onPing(State state);
    }

    private PingListener listener;

    private TimerTask pingTask;
    private State state;
    private Timer timer;
    private boolean destroyed;

    public PingController(PingListener listener) throws Exception {
        if (listener == null) {
            throw new Exception("listener can not be null for constructor of IGGPingController");
        }
        this.listener = listener;
    }

    /**
     * Stops the pings for good: a ping still in flight schedules no more.
     */
    public void destory() {
        destroyed = true;
        cancelPingTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each call replaces the previous Timer, cancelling it.
     */
    public void schedule() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // ping every five minutes
        timer.schedule(createPingTask(), 300000L, 300000L);
    }

    private void cancelPingTask() {
        if (pingTask != null) {
            pingTask.cancel();
            pingTask = null;
        }
    }

    /**
     * Cancels the periodic task, pings once, then restarts the schedule after the result (unless
     * destroyed meanwhile); the first repeat comes 300000 ms after that result.
     */
    public void checkState(final PingListener callback) {
        cancelPingTask();
        pingState(new PingListener() {

            @Override
            public void onPing(State state) {
                if (!destroyed) {
                    schedule();
                }
                if (callback != null) {
                    callback.onPing(state);
                }
            }
        });
    }

    private void pingState(final PingListener callback) {
        new AppStatePinger().fetchState(new AppStatePinger.StateCallback() {

            @Override
            public void onState(State state) {
                // Stored before notifying, so getState() inside the listener already returns this
                // value, possibly null.
                PingController.this.state = state;
                callback.onPing(state);
            }
        });
    }

    public State getState() {
        return state;
    }

    private TimerTask createPingTask() {
        pingTask = new TimerTask() {

            @Override
            public void run() {
                pingState(listener);
            }
        };
        return pingTask;
    }
}
