/*
 * Callback that delivers FAQ words as a list of strings; both methods take an IGGException first,
 * and failure adds the Exception.
 */
package com.syvitia.crm.model.faq.callback;

import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface FAQWordsCallback {

	void onSuccess(IGGException exception, ArrayList<String> words);

	void onFailure(IGGException exception, Exception error);
}
