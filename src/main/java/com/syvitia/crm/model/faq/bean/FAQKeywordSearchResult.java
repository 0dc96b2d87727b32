/*
 * Holds the outcome of an FAQ keyword search: the matched words and the FAQ entries found, each as
 * a mutable list.
 */
package com.syvitia.crm.model.faq.bean;

import java.util.ArrayList;

/**
 * FAQ关键字检索结果
 * 
 */
public class FAQKeywordSearchResult {

	private ArrayList<String> words;
	private ArrayList<FAQInfo> list;

	public FAQKeywordSearchResult() {
	}

	public FAQKeywordSearchResult(ArrayList<String> words,
			ArrayList<FAQInfo> list) {
		// The caller's lists are kept as given, not copied, so later changes to them show through
		// the getters.
		this.words = words;
		this.list = list;
	}

	public ArrayList<String> getWords() {
		return words;
	}

	public void setWords(ArrayList<String> words) {
		this.words = words;
	}

	public ArrayList<FAQInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FAQInfo> list) {
		this.list = list;
	}
}
