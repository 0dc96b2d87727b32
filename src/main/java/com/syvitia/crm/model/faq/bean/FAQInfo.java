package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.list.GeneralListAdapter;

import java.io.Serializable;

/**
 * An FAQ question; the content (HTML answer) is left out in lists and fetched with the detail.
 */
public class FAQInfo extends GeneralListAdapter.TextContentItem implements Serializable {
	private int id;
	private String title;
	/**
	 * Null for items that come from a list; read it only from a detail response.
	 */
	private String content;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The list row shows the question's title.
	 */
	@Override
	public String getTextContent() {
		return title;
	}
}
