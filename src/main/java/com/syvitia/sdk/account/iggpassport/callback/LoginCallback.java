/*
 * Receives one outcome per flow: an exception object, plus a result carrying the token only on
 * success.
 */
package com.syvitia.sdk.account.iggpassport.callback;

import com.syvitia.sdk.account.iggpassport.bean.PassportLoginResult;
import com.syvitia.sdk.error.IGGException;

public interface LoginCallback {
    void onResult(IGGException e, PassportLoginResult result);
}
