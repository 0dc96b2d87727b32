/*
 * Groups four string result codes as constants shared by implementers of this interface.
 */
package com.syvitia.sdk.realname.codes;

/**
 * 错误码
 */
public interface ResultCodes {
    public static final String ERROR_CODE_1 = "290101";
    public static final String ERROR_CODE_2 = "290102";
    public static final String ERROR_CODE_3 = "290103";
    public static final String ERROR_CODE_4 = "290104";
}
