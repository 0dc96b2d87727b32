package com.syvitia.sdk.account;

/**
 * The signed-in account: its IGG id and access key. currentSession is null until the host signs in.
 */
public class IGGSession {
    /**
     * Replaced as a whole on sign-in; a session's id and key never change once it is made.
     */
    public static IGGSession currentSession;

    private final String iggId;
    private final String accesskey;

    public IGGSession(String iggId, String accesskey) {
        this.iggId = iggId;
        this.accesskey = accesskey;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }
}
