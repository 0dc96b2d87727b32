/*
 * Holds the outcome of a submission as public fields: a success flag, sn, message and error code.
 */
package com.syvitia.diagnosis_tool.lib.net.service.bean;

public class IGGSubmitResult {
    public boolean isOK;
    public String sn;
    public String message;
    public int errorCode;

}
