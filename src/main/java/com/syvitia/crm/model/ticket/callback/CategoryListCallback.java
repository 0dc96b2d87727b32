/*
 * Callback that delivers a list of Category entries; both methods take an IGGException first, and
 * failure also gets the raw Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface CategoryListCallback {

	void onSuccess(IGGException exception, ArrayList<Category> list);

	void onFailure(IGGException exception, Exception error);
}
