/*
 * Receives the outcome of a ping: the resulting State on success, or the Exception on failure.
 */
package com.syvitia.crm.model.message.listener;

import com.syvitia.crm.model.message.bean.State;

public interface PingListener {

	public void onSuccess(State state);

	public void onError(Exception e);
}
