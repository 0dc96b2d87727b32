/*
 * FAQ category with an id and a name; getTextContent returns the name, so a general list adapter
 * shows the category by it.
 */
package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.list.GeneralListAdapter;

/**
 * An FAQ category.
 */
public class FAQType extends GeneralListAdapter.TextContentItem {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getTextContent() {
		return name;
	}
}
