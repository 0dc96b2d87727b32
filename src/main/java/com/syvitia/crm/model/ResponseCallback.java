/*
 * Receives a request's outcome: the decoded body string, or the transport exception.
 */
package com.syvitia.crm.model;

public interface ResponseCallback {
    void onSuccess(String response);
    void onFailure(Exception e);
}
