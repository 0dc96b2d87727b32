package com.syvitia.crm.model.ticket.bean;

/**
 * A field of a category's form (type text, textarea, hidden, datetime, select or file); sent back
 * with its value in form_data.
 */
public class FormItem {
	private String id;
	private String type;
	private String title;
	private String tips;
	private String[] filter;
	private String[] options;
	/**
	 * The only mutable field. The form stores the entered value here before the item is sent back
	 * in form_data.
	 */
	private String value;
	/**
	 * 0 when the server sends no maxsize.
	 */
	private int maxsize;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getTips() {
		return tips;
	}

	public String[] getFilter() {
		return filter;
	}

	public String[] getOptions() {
		return options;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getMaxsize() {
		return maxsize;
	}
}
