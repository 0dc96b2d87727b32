package com.syvitia.crm.model.ticket.bean;

/**
 * A chat row on the device: chat type 1 = the user's (right), 2 = support's (left); status 3 =
 * sending, 1 = sent, 2 = failed.
 */
public class LocalChatContent {
	private int chatType;
	/**
	 * The codes are not in send order: 3 while sending, then 1 or 2.
	 */
	private int status;
	/**
	 * Holds the message. While it is sending, its id is still "0".
	 */
	private TicketChatContent ticketChatContent;

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public TicketChatContent getTicketChatContent() {
		return ticketChatContent;
	}

	public void setTicketChatContent(TicketChatContent ticketChatContent) {
		this.ticketChatContent = ticketChatContent;
	}
}
