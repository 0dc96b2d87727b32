/*
 * Static helpers that read device, network, storage, battery and app-package facts from Android
 * system services and Build constants. Most of them return a string or an int. Network and
 * operator results are mapped onto the class's own int codes, and getNetWorkType calls
 * isFastMobileNetwork to split mobile links into 2G and 3G. Several readers catch exceptions and
 * fall back to an empty string, zero or the unknown code instead of throwing. No state is kept
 * between calls, and the DEV_*_KEY strings are plain constants that this class does not use
 * itself.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 设备工具类
 */
public class IGGDeviceUtils {

    /**
     * Codes returned by getNetWorkType. INVALID covers having no connected network, and also a
     * connected type other than wifi or mobile.
     */
    public final static int NETWORKTYPE_INVALID = 0;
    public final static int NETWORKTYPE_WAP = 1;
    public final static int NETWORKTYPE_2G = 2;
    public final static int NETWORKTYPE_3G = 3;
    public final static int NETWORKTYPE_WIFI = 4;

    /**
     * Codes returned by getSimOperatorType. UNKONW_SIM_OPERATOR also covers a null operator
     * string, any unmatched code and any exception.
     */
    public static final int UNKONW_SIM_OPERATOR = 0;
    public static final int CHINA_MOBILE = 1;
    public static final int CHINA_UNICOM = 2;
    public static final int CHINA_TELECOM = 3;

    private static final String TAG = "DeviceUtils";

    // 设备相关信息
    public static final String DEV_MAC_KEY = "mac";
    public static final String DEV_MODEL_KEY = "dev_model";
    public static final String DEV_DISPLAY_KEY = "display";
    public static final String DEV_OS_VERSION_KEY = "dev_os_version";
    public static final String DEV_NETWORK_TYPE_KEY = "dev_network_type";
    public static final String DEV_SIM_OPERATOR_TYPE_KEY = "dev_sim_operator_type";
    public static final String DEV_LANGUAGE_KEY = "dev_language";
    public static final String DEV_LOCAL_KEY = "local";
    public static final String DEV_STORAGE_SIZE_KEY = "storage_size";
    public static final String DEV_AVAILABLE_STORAGE_SIZE_KEY = "available_storage_size";
    public static final String DEV_BATTERY_PERCENT_KEY = "battery_percent";

    /**
     * 获取设备MAC地址
     */
    public static String getMacAddress(Context context) {
        // Below API 23 the address comes from WifiManager's connection info. From API 23 on, it is
        // read from the wlan0 network interface instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            return wifiInfo.getMacAddress();

        } else {
            return getMACAddress("wlan0");
        }
    }

    /**
     * 获取设备MAC地址
     */
    public static String getMACAddress(String interfaceName) {
        // Walks the interfaces, skipping any whose name does not match interfaceName, ignoring
        // case; a null name takes the first interface. The first match decides the result, even
        // when it has no hardware address, in which case the result is an empty string.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, so six bytes give twelve
                // digits and six colons before the trailing colon is removed below.
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty string also comes back when no interface matches or when enumerating the
        // interfaces throws.
        return "";
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        IGGLogUtils.printInfo(TAG, "DeviceModel:" + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL);
        // Manufacturer, brand and model joined by single spaces, the same text that is logged just
        // before.
        return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 获得设备显示分辨率
     */
    public static String getDeviceDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        IGGLogUtils.printInfo(TAG, "Screen Ratio: [" + width + "x" + height + "], density=" + density + ", densityDpi=" + densityDpi);
        IGGLogUtils.printInfo(TAG, "Screen DisplayMetrics: " + dm);
        // Example: a 1080x1920 screen at density 3.0 and 480 dpi gives "Screen Ratio: [1080x1920],
        // density=3.0,densityDpi=480".
        return "Screen Ratio: [" + width + "x" + height + "], density=" + density + ",densityDpi=" + densityDpi;
    }

    /**
     * 获取OS版本号
     */
    public static String getOSVersion() {
        String os = "";
        int sysVersion = Build.VERSION.SDK_INT;
        // 来自于SDK自带常量
        switch (sysVersion) {
            case 1: // Build.VERSION_CODES.BASE:
                os = "The original, first, version of Android";
                break;
            case 2: // Build.VERSION_CODES.BASE_1_1:
                os = "Android 1.1";
                break;
            case 3: // Build.VERSION_CODES.CUPCAKE:
                os = "Android 1.5";
                break;
            case 4: // Build.VERSION_CODES.DONUT:
                os = "Android 1.6";
                break;
            case 5: // Build.VERSION_CODES.ECLAIR:
                os = "Android 2.0";
                break;
            case 6: // Build.VERSION_CODES.ECLAIR_0_1:
                os = "Android 2.0.1";
                break;
            case 7: // Build.VERSION_CODES.ECLAIR_MR1:
                os = "Android 2.1";
                break;
            case 8: // Build.VERSION_CODES.FROYO:
                os = "Android 2.2";
                break;
            case 9: // Build.VERSION_CODES.GINGERBREAD:
                os = "Android 2.3";
                break;
            case 10: // Build.VERSION_CODES.GINGERBREAD_MR1:
                os = "Android 2.3.3";
                break;
            case 11: // Build.VERSION_CODES.HONEYCOMB:
                os = "Android 3.0";
                break;
            case 12: // Build.VERSION_CODES.HONEYCOMB_MR1:
                os = "Android 3.1";
                break;
            case 13: // Build.VERSION_CODES.HONEYCOMB_MR2:
                os = "Android 3.2";
                break;
            case 14: // Build.VERSION_CODES.ICE_CREAM_SANDWICH
                os = "Android 4.0";
                break;
            case 15: // Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                os = "Android 4.0.3";
                break;
            case 16: // Build.VERSION_CODES.JELLY_BEAN:
                os = "Android 4.1";
                break;
            case 17: // Build.VERSION_CODES.JELLY_BEAN_MR1:
                os = "Android 4.2";
                break;
            case 18: // Build.VERSION_CODES.JELLY_BEAN_MR2:
                os = "Android 4.3";
                break;
            case 19: // Build.VERSION_CODES.KITKAT:
                os = "Android 4.4";
                break;
            case 20: // Build.VERSION_CODES.KITKAT_WATCH:
                os = "Android 4.4W";
                break;
            case 21: // Build.VERSION_CODES.LOLLIPOP:
                os = "Android 5.0.1";
                break;
            case 22: // Build.VERSION_CODES.LOLLIPOP_MR1:
                os = "Android 5.1.1";
                break;
            case 23: // Build.VERSION_CODES.M:
                os = "Android 6.0";
                break;
            case 24: // Build.VERSION_CODES.N:
                os = "Android 7.0";
                break;
            default:
                os = "Android " + Build.VERSION.RELEASE;
                break;
        }

        IGGLogUtils.printInfo(TAG, "OSVersion:" + os);
        return os;
    }

    /**
     * 获取网络类型
     */
    public static int getNetWorkType(Context context) {
        int netType = NETWORKTYPE_INVALID;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network, or one that is not connected, the result stays
        // NETWORKTYPE_INVALID; connected types other than WIFI and MOBILE also stay INVALID.
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                netType = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                String proxyHost = Proxy.getDefaultHost();
                // On mobile, a non-empty default proxy host counts as WAP. Without one,
                // isFastMobileNetwork picks 3G for the faster radio types and 2G for the rest, so
                // an LTE link with no proxy gives NETWORKTYPE_3G.
                netType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? NETWORKTYPE_3G : NETWORKTYPE_2G) : NETWORKTYPE_WAP;
            }
        }
        return netType;
    }

    // get sim operator
    public static int getSimOperatorType(Context context) {
        int type = UNKONW_SIM_OPERATOR;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simOper = tm.getSimOperator();
            if (simOper == null) {
                return type;
            }

            // The operator string is compared with fixed codes: three map to CHINA_MOBILE and one
            // each to the other two constants.
            if (simOper.equals("46000") || simOper.equals("46002") || simOper.equals("46007")) {
                type = CHINA_MOBILE;
            } else if (simOper.equals("46001")) {
                type = CHINA_UNICOM;
            } else if (simOper.equals("46003")) {
                type = CHINA_TELECOM;
            }
        } catch (Exception ex) {
        }

        // Any exception, such as a null telephony service, falls through to the type set so far,
        // which is the unknown code unless a match was already made.
        return type;
    }

    /**
     * Reads the network operator name, not the SIM operator that getSimOperatorType reads; any
     * failure gives an empty string.
     */
    public static String getSimOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IGGLogUtils.printInfo(TAG, "SimOperatorName:" + tm.getNetworkOperatorName());
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取系统当前语言信息
     */
    public static final String getLanguage() {
        // Only the language code of the default locale, such as "en"; getLocalName returns the
        // locale's full display name instead.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统当前具体的语言信息
     */
    public static final String getLocalName() {
        return Locale.getDefault().getDisplayName();
    }

    /**
     * 获取系统存储信息
     * @return KB
     */
    public static final long getStorageSize() {
        // Returns 0 when external storage is not mounted.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());// 判断sd卡是否存在
        long storageSize = 0;
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            // Block size times block count gives total bytes, which are divided by 1024 for KB.
            // For example, 4096-byte blocks times 1,000,000 blocks gives 4,000,000 KB. Both
            // factors are long, so the product is computed in long arithmetic.
            storageSize = blockSize * blockCount / 1024;// KB
        }
        return storageSize;
    }

    /**
     * 获得可用存储空间
     * @return KB
     */
    public static final long getAvailableStorageSize() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());// 判断sd卡是否存在
        long availableBlocks = 0;
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            availableBlocks = sf.getAvailableBlocks();
            // The same sum as getStorageSize, but over blocks available to the app. For example,
            // 4096 times 250,000 divided by 1024 gives 1,000,000 KB.
            availableBlocks = blockSize * availableBlocks / 1024;// KB
        }
        return availableBlocks;
    }

    /**
     * 获得电池使用信息
     */
    public static final String getBatteryPercent(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last value without leaving a receiver registered.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// current
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// max
        // Integer division scales the level to a whole percent, so level 37 of scale 50 gives 74.
        // When the extras are missing they default to 0 and 100, which gives 0%.
        int percent = level * 100 / scale;

        return percent + "%";
    }

    /**
     * Sorts the current mobile radio type into fast (true) and slow (false). Unknown types,
     * unlisted types and any exception all give false.
     */
    private static boolean isFastMobileNetwork(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IGGLogUtils.printInfo(TAG, "NetworkType():" + telephonyManager.getNetworkType());
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return true;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
            // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * 得到应用程序版本名称
     */
    public static String getAppVersionName(Context context) {
        // Gives an empty string when versionName is null or empty, and also when the lookup
        // throws, since versionName then keeps its initial value.
        String versionName = "";
        PackageManager pm;
        PackageInfo pi;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取GMS版本
     */
    public static String getGMSVersion(Context context) {
        String gmsVersion = "";
        PackageManager pm;
        ApplicationInfo appInfo;
        try {
            pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data int is turned into text, so a missing key gives "0", which is
            // Bundle.getInt's default. A null metaData bundle throws, is logged, and leaves the
            // result as an empty string.
            gmsVersion = "" + appInfo.metaData.getInt("com.google.android.gms.version");
            if (gmsVersion == null || gmsVersion.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return gmsVersion;
    }

    /**
     * 得到应用程序版本值
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm;
        PackageInfo pi;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The result stays 0 if the package lookup throws.
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 获取targetSdkVersion版本
     */
    public static String getTargetSdkVersion(Context context) {
        return "" + context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 获得应用程序packgename
     */
    public static String getAppPackageName(Context context) {
        String appPackageName = "";
        PackageManager pm;
        PackageInfo pi;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The package name recorded in the PackageInfo, or an empty string if the lookup
            // throws.
            appPackageName = pi.packageName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return appPackageName;
    }

}
