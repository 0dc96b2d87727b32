/*
 * Callback for a single FAQ lookup: success passes an IGGException and the FAQInfo, while failure
 * passes the IGGException and the raw Exception.
 */
package com.syvitia.crm.model.faq.callback;

import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.sdk.error.IGGException;

public interface FAQInfoCallback {

	void onSuccess(IGGException exception, FAQInfo info);

	void onFailure(IGGException exception, Exception error);
}
