/*
 * Callback for an FAQ keyword search, delivering an FAQKeywordSearchResult on success; both
 * methods take an IGGException first, and failure adds the Exception.
 */
package com.syvitia.crm.model.faq.callback;

import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.sdk.error.IGGException;

public interface FAQSearchCallback {

	void onSuccess(IGGException exception, FAQKeywordSearchResult searchResult);

	void onFailure(IGGException exception, Exception error);
}
