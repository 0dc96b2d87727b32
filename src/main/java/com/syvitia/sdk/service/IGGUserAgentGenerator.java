package com.syvitia.sdk.service;

import android.app.Application;
import android.os.Build;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.VersionUtil;

/**
 * The user agent of the SDK's web pages: the SDK's version, the system, the device and the app.
 */
public class IGGUserAgentGenerator {
    public String generate() {
        Application app = IGGSDK.sharedInstance().getApplication();
        // Reads like "IGGSDK/1.0.0 (Android RELEASE; MODEL) package/versionName"; versionName is
        // empty when it can't be read.
        return "IGGSDK/" + VersionUtil.getIGGSDKVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") " + app.getPackageName() + "/" + DeviceUtil.getAppVersionName(app);
    }
}
