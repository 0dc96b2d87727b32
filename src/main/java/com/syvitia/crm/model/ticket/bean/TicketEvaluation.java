package com.syvitia.crm.model.ticket.bean;

/**
 * The content of an evaluation reply: the two ratings and the suggestion.
 */
public class TicketEvaluation {
	/**
	 * There are no accessors. These fields are read and written only by JSON serialization of the
	 * private fields.
	 */
	private int service;
	private int solution;
	private String suggestion;
}
