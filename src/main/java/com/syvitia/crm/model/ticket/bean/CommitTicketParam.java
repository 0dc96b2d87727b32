/*
 * Mutable parameter object that gathers what a ticket submission carries: the category, player and
 * server identifiers, the VIP level, form data, device and game descriptions and an email address.
 */
package com.syvitia.crm.model.ticket.bean;

/**
 * 提交工单的请求参数
 *
 */
public class CommitTicketParam {

	/**
	 * The category is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int categoryId;
	private String iggId;
	private String serverId;
	/**
	 * The VIP level is also a primitive int and defaults to 0 when it is never set.
	 */
	private int vipLevel;
	/**
	 * These text fields hold strings as given; nothing here checks their format.
	 */
	private String formData;
	private String deviceInfo;
	private String gameInfo;
	private String email;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}
}
