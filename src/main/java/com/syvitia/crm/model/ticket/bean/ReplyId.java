package com.syvitia.crm.model.ticket.bean;

/**
 * The id the server gives a text or image reply.
 */
public class ReplyId {
	/**
	 * The server's id for the reply, and 0 if the response lacks it.
	 */
	private int id;

	public int getId() {
		return id;
	}
}
