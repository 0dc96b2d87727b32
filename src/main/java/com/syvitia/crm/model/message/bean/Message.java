package com.syvitia.crm.model.message.bean;

/**
 * A push or MQTT message: {"code":101,"id":"12345"}; codes 101..200 are support messages.
 */
public class Message {
	private int code;
	/**
	 * Kept as a string, as the JSON sends it.
	 */
	private String id;

	public int getCode() {
		return code;
	}

	public String getId() {
		return id;
	}
}
