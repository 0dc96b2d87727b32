/*
 * Callback for a call that yields FAQType entries as a list; both methods take an IGGException
 * first, and failure adds the raw Exception.
 */
package com.syvitia.crm.model.faq.callback;

import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface FAQTypeCallback {

	void onSuccess(IGGException exception, ArrayList<FAQType> list);

	void onFailure(IGGException exception, Exception error);
}
