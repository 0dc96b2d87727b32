package com.syvitia.crm.model.ticket.bean;

/**
 * A ticket category; the key of a primary one names its scene ("login", "purchase").
 */
public class Category {
	private int id;
	private String name;
	private String key;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * For a primary category this names its scene, such as "login".
	 */
	public String getKey() {
		return key;
	}
}
