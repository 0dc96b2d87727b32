/*
 * Stand-in for the SDK's GeTui push provider (the service can't be had here): see IGGPushNotification.
 */
package com.syvitia.sdk.push;

public class IGGGeTuiPushNotification extends IGGPushNotification {
    private static final IGGGeTuiPushNotification instance = new IGGGeTuiPushNotification();

    public static IGGGeTuiPushNotification sharedInstance() {
        return instance;
    }
}
