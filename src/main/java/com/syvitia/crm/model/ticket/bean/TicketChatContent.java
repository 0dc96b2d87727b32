/*
 * Single chat message of a ticket, comparable so that lists of them sort in time order. The copy
 * constructor duplicates all nine fields, and the setters let a device-made message be filled in
 * and updated.
 */
package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a ticket's chat. Items made on the device keep the id "0" until the server
 * answers with theirs; ordered by time, then by id.
 */
public class TicketChatContent implements Comparable<TicketChatContent> {
	/**
	 * The default "0" keeps compareTo working before the server assigns an id; an id that is null
	 * or not a number would make Long.parseLong throw NumberFormatException.
	 */
	private String id = "0";
	private String type;
	@SerializedName("content_type")
	private String contentType;
	private String content;
	private long time;
	private String name;
	private String amount;
	private String currency;
	private int rmid;

	public TicketChatContent() {
	}

	/**
	 * Copies each field one by one; String fields share their references, which is harmless
	 * because String is immutable.
	 */
	public TicketChatContent(TicketChatContent other) {
		id = other.id;
		type = other.type;
		contentType = other.contentType;
		content = other.content;
		time = other.time;
		name = other.name;
		amount = other.amount;
		currency = other.currency;
		rmid = other.rmid;
	}

	@Override
	public int compareTo(TicketChatContent other) {
		// Earlier time sorts first; on equal times the ids compare as numbers, so "9" precedes
		// "10", and a local "0" precedes any server id above zero.
		if (time != other.time) {
			return time < other.time ? -1 : 1;
		}
		return Long.compare(Long.parseLong(id), Long.parseLong(other.id));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public int getRmid() {
		return rmid;
	}
}
