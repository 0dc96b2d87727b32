/*
 * Pairs a payment flag with its PayItem; isPay defaults to false and payItem to null until they
 * are set.
 */
package com.syvitia.crm.model.ticket.bean;

public class Order {

	private boolean isPay;
	private PayItem payItem;

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public PayItem getPayItem() {
		return payItem;
	}

	public void setPayItem(PayItem payItem) {
		this.payItem = payItem;
	}

}
