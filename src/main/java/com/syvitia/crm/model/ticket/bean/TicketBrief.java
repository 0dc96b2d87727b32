/*
 * One row of the ticket list: id, category name, state, a new-state flag and a time; the
 * snake_case JSON keys reach the camelCase fields through @SerializedName.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the ticket list.
 */
public class TicketBrief {
	private String id;
	@SerializedName("category_name")
	private String categoryName;
	private String state;
	@SerializedName("has_new_state")
	private boolean hasNewState;
	private long time;

	public String getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getState() {
		return state;
	}

	public boolean isHasNewState() {
		return hasNewState;
	}

	public long getTime() {
		return time;
	}
}
