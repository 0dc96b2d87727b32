/*
 * Callback that delivers one CategoryInfo on success; both methods take an IGGException first, and
 * failure adds the Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.sdk.error.IGGException;

public interface CategoryInfoCallback {

	void onSuccess(IGGException exception, CategoryInfo info);

	void onFailure(IGGException exception, Exception error);
}
