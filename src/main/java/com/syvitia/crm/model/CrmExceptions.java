/*
 * Builds an IGGException from category and code, attaching sdkErrCode as an underlying exception,
 * e.g. 1004 becomes exception("1004").
 */
package com.syvitia.crm.model;

import com.syvitia.sdk.error.IGGException;

public class CrmExceptions {
    public static IGGException buildException(String cate, String code, int sdkErrCode) {
        IGGException ige = IGGException.exception(cate, code);
        ige.underlyingException(IGGException.exception(""+sdkErrCode));
        return ige;
    }
}
