/*
 * Groups PayItem lists by payment platform, one list for amazonmobile and one for android; each
 * list stays null until it is set.
 */
package com.syvitia.crm.model.ticket.bean;

import java.util.List;

public class Repayment {

	private List<PayItem> amazonmobile;
	private List<PayItem> android;

	public List<PayItem> getAndroid() {
		return android;
	}

	public void setAndroid(List<PayItem> android) {
		this.android = android;
	}

	public List<PayItem> getAmazonmobile() {
		return amazonmobile;
	}

	public void setAmazonmobile(List<PayItem> amazonmobile) {
		this.amazonmobile = amazonmobile;
	}
}
