package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {
    /**
     * An exception with the given code and situation over one whose code is the given number.
     */
    public static IGGException instantiatedIGGException(String code, String situation, int underlyingCode) {
        // E.g. ("260304", "31", 1004) reads as "31-260304-1004".
        return IGGException.exception(code, situation).underlyingException(IGGException.exception(String.valueOf(underlyingCode)));
    }
}
