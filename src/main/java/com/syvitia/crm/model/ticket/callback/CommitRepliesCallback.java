/*
 * Callback for a ticket submission that delivers a list of CommitTicketRepose replies; the
 * IGGException comes first in both methods.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface CommitRepliesCallback {

	void onSuccess(IGGException exception, ArrayList<CommitTicketRepose> list);

	/**
	 * 提交工单出错
	 */
	void onFailure(IGGException exception, Exception error);
}
