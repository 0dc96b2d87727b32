/*
 * Gives real-name verification the access key and IGG ID of IGGSession.currentSession, read again
 * on each call, and the game id set on the SDK.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;

/**
 * The signed-in account (IGGSession.currentSession) and the SDK's game.
 */
public class DefaultRealNameVerificationCompatProxy implements IGGRealNameVerificationCompatProxy {
    @Override
    public String getAccessKey() {
        return IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getIGGId() {
        return IGGSession.currentSession.getIGGId();
    }

    @Override
    public String getGameId() {
        return IGGSDK.sharedInstance().getGameId();
    }
}
