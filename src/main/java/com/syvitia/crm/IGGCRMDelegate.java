package com.syvitia.crm;

/**
 * 通过这个接口获取游戏的数据
 */
public interface IGGCRMDelegate {

	/**获取AccessKey**/
	String getAccesskey();
	/**获取GameID*/
	String getGameId();

	/**获取DeviceID*/
	String getDeviceRegisterId();

	/**获取服务器ID*/
	int getServerId();

	/**
	 * Passed to the message manager as the MQTT client identity.
	 */
	String getIGGId();

	/**获取角色名称*/
	String getCharName();

	/**获取玩家(角色)等级*/
	String getCharLevel();

	/**获取游戏自定义数据**/
	String getGameCustomInfo();

	/**获取上传头像的authority**/
	String getPhotoSelectorFileproviderAuthority();
}
