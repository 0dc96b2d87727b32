/*
 * Carries one account's binding query result as nine strings: the iGGID, its loginType, a state
 * for guest binding, and state and value pairs for Google, Facebook and iGGPssport binding. It is
 * filled either field by field through setters after the no-arg constructor or all at once through
 * the nine-argument constructor, and toString renders every field.
 */
package demo.bean;

/**
 * 用户绑定查询
 */

public class UserBindMessage {

    /**
     * The guest binding has a state only, while google, facebook and iGGPssport each pair a
     * BindState with a BindValue; none of the nine fields is checked or defaulted, so unset ones
     * stay null.
     */
    private String iGGID;
    private String loginType;
    private String guestBindState;
    private String googleBindState;
    private String googleBindValue;
    private String facebookBindState;
    private String facebookBindValue;
    private String iGGPssportBindState;
    private String iGGPssportBindValue;

    public UserBindMessage() {
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each single-quoted, and a null field appears as null
        // inside the quotes.
        return "UserBindMessage{" +
                "iGGID='" + iGGID + '\'' +
                ", loginType='" + loginType + '\'' +
                ", guestBindState='" + guestBindState + '\'' +
                ", googleBindState='" + googleBindState + '\'' +
                ", googleBindValue='" + googleBindValue + '\'' +
                ", facebookBindState='" + facebookBindState + '\'' +
                ", facebookBindValue='" + facebookBindValue + '\'' +
                ", iGGPssportBindState='" + iGGPssportBindState + '\'' +
                ", iGGPssportBindValue='" + iGGPssportBindValue + '\'' +
                '}';
    }

    /**
     * Accessors for iGGID and iGGPssport keep the field's lowercase first letter after get or set,
     * so each name matches its field exactly, as in getiGGID for iGGID.
     */
    public String getiGGPssportBindState() {
        return iGGPssportBindState;
    }

    public void setiGGPssportBindState(String iGGPssportBindState) {
        this.iGGPssportBindState = iGGPssportBindState;
    }

    public String getiGGPssportBindValue() {
        return iGGPssportBindValue;
    }

    public void setiGGPssportBindValue(String iGGPssportBindValue) {
        this.iGGPssportBindValue = iGGPssportBindValue;
    }

    public String getiGGID() {
        return iGGID;
    }

    public void setiGGID(String iGGID) {
        this.iGGID = iGGID;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getGuestBindState() {
        return guestBindState;
    }

    public void setGuestBindState(String guestBindState) {
        this.guestBindState = guestBindState;
    }

    public String getGoogleBindState() {
        return googleBindState;
    }

    public void setGoogleBindState(String googleBindState) {
        this.googleBindState = googleBindState;
    }

    public String getGoogleBindValue() {
        return googleBindValue;
    }

    public void setGoogleBindValue(String googleBindValue) {
        this.googleBindValue = googleBindValue;
    }

    public String getFacebookBindState() {
        return facebookBindState;
    }

    public void setFacebookBindState(String facebookBindState) {
        this.facebookBindState = facebookBindState;
    }

    public String getFacebookBindValue() {
        return facebookBindValue;
    }

    public void setFacebookBindValue(String facebookBindValue) {
        this.facebookBindValue = facebookBindValue;
    }



    /**
     * Parameters follow field declaration order; since all nine are Strings, passing two in the
     * wrong order still compiles and silently stores each value in the wrong field.
     */
    public UserBindMessage(String iGGID, String loginType, String guestBindState, String googleBindState, String googleBindValue, String facebookBindState, String facebookBindValue, String iGGPssportBindState, String iGGPssportBindValue) {
        this.iGGID = iGGID;
        this.loginType = loginType;
        this.guestBindState = guestBindState;
        this.googleBindState = googleBindState;
        this.googleBindValue = googleBindValue;
        this.facebookBindState = facebookBindState;
        this.facebookBindValue = facebookBindValue;
        this.iGGPssportBindState = iGGPssportBindState;
        this.iGGPssportBindValue = iGGPssportBindValue;
    }
}
