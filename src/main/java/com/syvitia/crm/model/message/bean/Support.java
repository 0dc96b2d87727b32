/*
 * Ticket summary from the ping: the count of unfinished tickets and the ticket list, both
 * read-only.
 */
package com.syvitia.crm.model.message.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The caller's tickets as the ping reports them.
 */
public class Support {
	/**
	 * Gson fills this field from the JSON key ticket_amount_unfinish rather than from the field
	 * name.
	 */
	@SerializedName("ticket_amount_unfinish")
	private int ticketAmountUnfinish;
	private ArrayList<Ticket> tickets;

	public int getTicketAmountUnfinish() {
		return ticketAmountUnfinish;
	}

	public ArrayList<Ticket> getTickets() {
		return tickets;
	}
}
