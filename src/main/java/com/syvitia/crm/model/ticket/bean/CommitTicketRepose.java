/*
 * Holds the server's reply to a ticket submission, with its fields mapped from JSON by Gson.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

public class CommitTicketRepose {

	/**
	 * This field has no annotation, so the JSON key must be exactly "id".
	 */
	private String id;

	@SerializedName("auto_response")
	private String autoResponse;

	@SerializedName("auto_response_format")
	private String autoResponseFormat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAutoResponse() {
		return autoResponse;
	}

	public void setAutoResponse(String autoResponse) {
		this.autoResponse = autoResponse;
	}

	public String getAutoResponseFormat() {
		return autoResponseFormat;
	}

	public void setAutoResponseFormat(String autoResponseFormat) {
		this.autoResponseFormat = autoResponseFormat;
	}
}
