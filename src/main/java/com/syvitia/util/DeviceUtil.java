package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {
    /**
     * The app's version name, or an empty string when the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both a null versionName and an unknown package give an empty string, never null.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
