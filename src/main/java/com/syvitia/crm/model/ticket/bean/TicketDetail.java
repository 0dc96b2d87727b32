/*
 * A ticket with its state, confirm state, auto response, form fields, time and chat messages. The
 * snake_case JSON keys are mapped through @SerializedName, and every field is read-only.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A ticket with its form and latest messages; confirm state 0 = ask solved or not, 1 = evaluate,
 * 2 = done.
 */
public class TicketDetail {
	private String id;
	private String state;
	@SerializedName("confirm_state")
	private int confirmState;
	@SerializedName("auto_response")
	private String autoResponse;
	@SerializedName("form_fields")
	private ArrayList<FormItem> formFields;
	private long time;
	/**
	 * Chat messages of the ticket; they are TicketChatContent, so the list can be sorted by time
	 * and then by id.
	 */
	private ArrayList<TicketChatContent> context;

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public int getConfirmState() {
		return confirmState;
	}

	public String getAutoResponse() {
		return autoResponse;
	}

	public ArrayList<FormItem> getFormFields() {
		return formFields;
	}

	public long getTime() {
		return time;
	}

	public ArrayList<TicketChatContent> getContext() {
		return context;
	}
}
