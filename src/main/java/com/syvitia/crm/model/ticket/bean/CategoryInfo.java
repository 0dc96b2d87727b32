package com.syvitia.crm.model.ticket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A category's related FAQs and the fields of its form.
 */
public class CategoryInfo {
	/**
	 * Read from faq_ids and form_fields. Either is null when the server leaves it out.
	 */
	@SerializedName("faq_ids")
	private int[] faqIds;
	@SerializedName("form_fields")
	private ArrayList<FormItem> formFields;

	public int[] getFaqIds() {
		return faqIds;
	}

	public ArrayList<FormItem> getFormFields() {
		return formFields;
	}
}
