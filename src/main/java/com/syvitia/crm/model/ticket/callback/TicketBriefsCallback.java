/*
 * Callback that delivers a list of TicketBrief entries on success; both methods take an
 * IGGException first, and failure also gets the Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface TicketBriefsCallback {

	void onSuccess(IGGException exception, ArrayList<TicketBrief> list);

	void onFailure(IGGException exception, Exception error);
}
