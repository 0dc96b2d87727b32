/*
 * Callback that delivers a ticket's conversation as a list of TicketChatContent; both methods take
 * an IGGException first, and failure adds the raw Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface TicketChatCallback {

	void onSuccess(IGGException exception, ArrayList<TicketChatContent> list);

	/**
	 * 获取工单对话失败
	 */
	void onFailure(IGGException exception, Exception error);
}
