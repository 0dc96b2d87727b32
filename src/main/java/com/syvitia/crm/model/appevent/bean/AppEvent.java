package com.syvitia.crm.model.appevent.bean;

/**
 * An in-app event as sent to the server: {"name":"tap.help","timestamp":"1700000000"}.
 */
public class AppEvent {
	private String name;
	/**
	 * A string, not a number, to match the quoted value in the JSON.
	 */
	private String timestamp;

	public void setName(String name) {
		this.name = name;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
