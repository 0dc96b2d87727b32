/*
 * Callback that delivers one TicketDetail on success; both methods take an IGGException first, and
 * failure adds the Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.sdk.error.IGGException;

public interface TicketDetailCallback {

	void onSuccess(IGGException exception, TicketDetail detail);

	void onFailure(IGGException exception, Exception error);
}
