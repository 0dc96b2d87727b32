/*
 * Stand-in for the SDK's Google Cloud Messaging provider (the service can't be had here): see IGGPushNotification.
 */
package com.syvitia.sdk.push;

public class IGGGCMPushNotification extends IGGPushNotification {
    private static final IGGGCMPushNotification instance = new IGGGCMPushNotification();

    public static IGGGCMPushNotification sharedInstance() {
        return instance;
    }
}
