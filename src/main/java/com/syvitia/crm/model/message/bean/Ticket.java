/*
 * A ticket as the ping reports it: a state string and a numeric confirm state read from JSON key
 * confirm_state.
 */
package com.syvitia.crm.model.message.bean;

import com.google.gson.annotations.SerializedName;

public class Ticket {
	private String state;
	@SerializedName("confirm_state")
	private int confirmState;

	public String getState() {
		return state;
	}

	public int getConfirmState() {
		return confirmState;
	}
}
