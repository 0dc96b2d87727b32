/*
 * Receives an asynchronous request's response bytes or its exception, on a pool thread.
 */
package com.syvitia.diagnosis_tool.lib.net.service.base;

public interface IGGBaseHttpCallback {
    void onResponse(byte[] data);

    void onFailure(Exception e);
}
