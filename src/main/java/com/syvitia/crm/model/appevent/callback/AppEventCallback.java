/*
 * Outcome of an event report: onSuccess carries no data, onFailure the exception.
 */
package com.syvitia.crm.model.appevent.callback;

public interface AppEventCallback {
    void onSuccess();
    void onFailure(Exception e);
}
