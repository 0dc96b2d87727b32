/*
 * Callback for a call that yields a list of FAQInfo entries; both methods take an IGGException
 * first, and failure also receives the raw Exception.
 */
package com.syvitia.crm.model.faq.callback;

import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface FAQInfoListCallback {

	void onSuccess(IGGException exception, ArrayList<FAQInfo> list);

	void onFailure(IGGException exception, Exception error);
}
