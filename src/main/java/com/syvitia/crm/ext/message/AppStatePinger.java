/*
 * Asks the message API for the current state and passes the result to a StateCallback.
 */
package com.syvitia.crm.ext.message;

import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.listener.PingListener;

public class AppStatePinger {

    public interface StateCallback {
        void onState(State state);
    }

    private static final String TAG = "IGGAppStatePing";

    public void fetchState(final StateCallback callback) {
        requestState(new PingListener() {

            @Override
            public void onSuccess(State state) {
                callback.onState(state);
            }

            @Override
            public void onError(Exception e) {
                // Failures reach the callback as a null state, so callers must check for null.
                callback.onState(null);
            }
        });
    }

    private void requestState(final PingListener listener) {
        ModelRegistry.getInstance().getMessageApi().ping(listener);
    }

}
