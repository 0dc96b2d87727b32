package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * The shown service passes noneException() on success, never null.
 */
public interface IGGVerificationStateListener {
    /**
     * @param result null when e is an error
     */
    void onResult(IGGException e, IGGRealNameVerificationResult result);
}
