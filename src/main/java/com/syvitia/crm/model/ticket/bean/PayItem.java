package com.syvitia.crm.model.ticket.bean;

/**
 * A store item that settles (part of) a repayment: its game item id and price.
 */
public class PayItem {
	private int id;
	/**
	 * 0 when the server leaves the price out.
	 */
	private float price;

	public int getId() {
		return id;
	}

	public float getPrice() {
		return price;
	}
}
