/*
 * Callback with two success paths, onSuccess for one ReplyId and onStringListSuccess for a list of
 * strings; implementers must handle both, plus onFailure.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface ReplyCallback {

	void onSuccess(IGGException exception, ReplyId reply);

	void onStringListSuccess(IGGException exception, ArrayList<String> list);

	void onFailure(IGGException exception, Exception error);
}
