/*
 * Holds player and game details, all as Strings: identifiers, character name and level, version
 * name and codes, a custom info string and a GCM version. The *_KEY constants give a string name
 * for each of the ten fields, five in camelCase and five in snake_case. Nothing in this class
 * reads them, so code that builds key-value data from a PlayerInfo must use these exact spellings,
 * mixed styles included.
 */
package com.syvitia.crm.model.ticket.bean;

public class PlayerInfo {

	/**
	 * The constant values do not always match the field names: GAME_GCM_VERSION_KEY is
	 * "game_gcm_version", while the field is gameGCMVersion.
	 */
	public final static String IGG_ID_KEY = "iggId";
	public final static String GAME_ID_KEY = "gameId";
	public final static String SERVER_ID_KEY = "serverId";
	public final static String CHARACTER_NAME_KEY = "characterName";
	public final static String CHARACTER_LEVEL_KEY = "characterLevel";
	/**
	 * From here on the keys switch to snake_case, although the matching fields stay camelCase.
	 */
	public final static String GAME_VERSION_NAME_KEY = "game_version_name";
	public final static String GAME_VERSION_CODE_KEY = "game_version_code";
	public final static String GAME_TARGET_VERSION_CODE_KEY = "game_target_version_code";
	public final static String GAME_CUSTOM_INFO_KEY = "game_custom_info";
	public final static String GAME_GCM_VERSION_KEY = "game_gcm_version";

	private String iggId;
	private String gameId;
	private String serverId;
	private String characterName;
	/**
	 * The level is kept as a String, so any numeric comparison must parse it first and handle text
	 * that is not a number.
	 */
	private String characterLevel;
	private String gameVersionName;
	/**
	 * The version code and target version code are Strings too, so ordering them as text would put
	 * "10" before "9".
	 */
	private String gameVersionCode;
	private String gameTargetVersionCode;
	// 游戏自定义字段
	private String gameCustomInfo;
	// GCM版本号
	private String gameGCMVersion;

	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCharacterName() {
		return characterName;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public String getCharacterLevel() {
		return characterLevel;
	}

	public void setCharacterLevel(String characterLevel) {
		this.characterLevel = characterLevel;
	}

	public String getGameVersionName() {
		return gameVersionName;
	}

	public void setGameVersionName(String gameVersionName) {
		this.gameVersionName = gameVersionName;
	}

	public String getGameVersionCode() {
		return gameVersionCode;
	}

	public void setGameVersionCode(String gameVersionCode) {
		this.gameVersionCode = gameVersionCode;
	}

	public String getGameCustomInfo() {
		return gameCustomInfo;
	}

	public void setGameCustomInfo(String gameCustomInfo) {
		this.gameCustomInfo = gameCustomInfo;
	}

	public String getGameGCMVersion() {
		return gameGCMVersion;
	}

	public void setGameGCMVersion(String gameGCMVersion) {
		this.gameGCMVersion = gameGCMVersion;
	}

	/**
	 * This accessor pair is for the target version code field declared with the other version
	 * fields.
	 */
	public String getGameTargetVersionCode() {
		return gameTargetVersionCode;
	}

	public void setGameTargetVersionCode(String gameTargetVersionCode) {
		this.gameTargetVersionCode = gameTargetVersionCode;
	}

}
