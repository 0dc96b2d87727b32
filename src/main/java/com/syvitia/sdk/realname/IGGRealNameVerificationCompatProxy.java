package com.syvitia.sdk.realname;

/**
 * Gives real-name verification the account and game it is for.
 */
public interface IGGRealNameVerificationCompatProxy {
    /**
     * DefaultRealNameVerificationCompatProxy answers these from the current session and the SDK.
     */
    String getAccessKey();

    String getIGGId();

    String getGameId();
}
