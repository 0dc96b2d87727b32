/*
 * Stand-in for the SDK's Amazon Device Messaging provider (the service can't be had here): see IGGPushNotification.
 */
package com.syvitia.sdk.push;

public class IGGADMPushNotification extends IGGPushNotification {
    private static final IGGADMPushNotification instance = new IGGADMPushNotification();

    public static IGGADMPushNotification sharedInstance() {
        return instance;
    }
}
