/*
 * Holds a verification state along with minor, juveniles level and holiday values through plain
 * setters and getters. It derives from the state whether identity details still need to be sent,
 * and toString prints all four values for logs.
 */
package com.syvitia.sdk.realname.bean;

/**
 * 包装实名认证状态信息的结果对象
 */
public class IGGRealNameVerificationResult {


    /**
     * Stays null until setState is called; shouldCommitIdentity treats null as still needing
     * submission.
     */
    private IGGRealNameVerificationState state;
    private boolean minor;
    private int juvenilesLevel;
    private boolean holiday;

    public IGGRealNameVerificationState getState() {
        return state;
    }
    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    public boolean isMinor() {
        return minor;
    }
    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }
    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public boolean isHoliday() {
        return holiday;
    }
    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    /**
     * 判断是否需要提交身份证信息
     * @return true，状态既不是已认证也不是已提交；false，不需要提交
     */
    public boolean shouldCommitIdentity(){
        // True for null or for any state other than Authorized and Sumbitted; for example,
        // Sumbitted gives false and null gives true.
        return state==null || (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != state && IGGRealNameVerificationState.IGGRealNameVerificationSumbitted != state);
    }

    @Override
    public String toString() {
        return "IGGRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + minor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + holiday +
                '}';
    }
}
