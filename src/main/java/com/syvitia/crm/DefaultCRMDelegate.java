/*
 * Supplies the CRM's user data by reading it from the SDK. The access key and player id come from
 * the current session, or are an empty string when no session exists. Game id, device id, server
 * and character data come from the SDK's shared instance and its game delegate. Subclasses must
 * still supply the photo selector authority, and the custom game info is always an empty string.
 */
package com.syvitia.crm;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;

public abstract class DefaultCRMDelegate implements IGGCRMDelegate{


	@Override
	public String getAccesskey() {
		return IGGSession.currentSession != null ? IGGSession.currentSession.getAccesskey() : "";
	}

	@Override
	public String getGameId() {
		return IGGSDK.sharedInstance().getGameId();
	}

	@Override
	public String getDeviceRegisterId() {
		return IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
	}

	@Override
	public String getIGGId() {
		return IGGSession.currentSession != null ? IGGSession.currentSession.getIGGId() : "";
	}

	@Override
	public int getServerId() {
		return IGGSDK.sharedInstance().getGameDelegate().getServerInfo().getServerId();
	}

	@Override
	public String getCharName() {
		return IGGSDK.sharedInstance().getGameDelegate().getCharacter().getCharName();
	}

	@Override
	public String getCharLevel() {
		return IGGSDK.sharedInstance().getGameDelegate().getCharacter().getLevel();
	}

	@Override
	public String getGameCustomInfo() {
		return "";
	}

}
