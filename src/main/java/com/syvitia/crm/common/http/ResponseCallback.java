package com.syvitia.crm.common.http;

/**
 * Result of an asynchronous HttpFlow request, invoked on an executor thread rather than the
 * caller's.
 */
public interface ResponseCallback {

    /**
     * callback by success.
     *
     * @param respData return data
     */
    void onSuccess(byte[] respData);

    /**
     * callback by error.
     *
     * @param exception error exception
     */
    void onError(Exception exception);
}
