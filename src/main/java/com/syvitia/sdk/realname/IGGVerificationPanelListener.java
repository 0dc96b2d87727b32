/*
 * Told when the real-name verification panel closes; it carries no result.
 */
package com.syvitia.sdk.realname;

public interface IGGVerificationPanelListener {
    void onClose();
}
