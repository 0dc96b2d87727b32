/*
 * Holds the Support section of the ping result, returned by getSupport as stored.
 */
package com.syvitia.crm.model.message.bean;

/**
 * The ping result.
 */
public class State {
	private Support support;

	public Support getSupport() {
		return support;
	}
}
