/*
 * Holds three strings, iggid, loginType and vName, all set by the one constructor; only iggid and
 * loginType have getters and setters.
 */
package demo.bean;

public class GameIggSession {
    private String iggid;
    private String loginType;
    /**
     * vName is read only by toString, which prints it under the label verName; no accessor exposes
     * it, so it cannot change after construction.
     */
    private String vName;

    public String getIggid() {
        return iggid;
    }

    public void setIggid(String iggid) {
        this.iggid = iggid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public GameIggSession(String iggid, String loginType, String vName) {
        this.iggid = iggid;
        this.loginType = loginType;
        this.vName = vName;
    }

    @Override
    public String toString() {
        return "GameIggSession{" +
                "iggid='" + iggid + '\'' +
                ", loginType='" + loginType + '\'' +
                ", verName='" + vName + '\'' +
                '}';
    }
}
