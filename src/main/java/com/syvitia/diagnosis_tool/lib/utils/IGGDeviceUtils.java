/*
 * Collects device and network facts as strings. Locale, OS and model come from static platform
 * values, SIM and connection details from system services, and addresses from the network
 * interfaces. Netmask comes from Wi-Fi DHCP data, and DNS servers from system properties read
 * through reflection. Every method is static and keeps no state.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device facts that go with a report. Each returns "" when the device doesn't tell.
 */
public class IGGDeviceUtils {

    public static String getCountry() {
        // The default locale's country code, such as "US". It is "" for a locale that has none.
        return Locale.getDefault().getCountry();
    }

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's MCC+MNC.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the service and its answer may be missing. Each null becomes "" so that callers
        // never get null.
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The advertising ID is kept by Google Play services, which this app doesn't carry: none to give.
     */
    public static String getAdID(Context context) {
        return "";
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"...), "" when none is connected.
     */
    public static String getNetWorkTypeOfStr(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but not yet connected also gives "".
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    /**
     * The first address of a network interface other than loopback, IPv4 or IPv6 as asked.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Collections.list turns each Enumeration into a list. If getNetworkInterfaces finds
            // no interfaces and returns null, the exception is caught and the method returns "".
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    // The comparison selects the address family. With useIPv4 true only
                    // Inet4Address matches, and with false only non-IPv4 addresses do. The first
                    // match in interface order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and falls through to the "" result below.
            IGGLogUtils.printInfo("getIPAddress: " + e);
        }
        return "";
    }

    /**
     * The Wi-Fi network's netmask.
     */
    public static String getNetmask(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        // A zero netmask is treated the same as having no Wi-Fi DHCP data.
        if (dhcp == null || dhcp.netmask == 0) {
            return "";
        }
        int mask = dhcp.netmask;
        // DhcpInfo keeps the first octet in the lowest byte, so octets are read from low to high.
        // For example, 0x00FFFFFF gives 255.255.255.0. The last octet uses >>> so that a top byte
        // of 0xFF reads 255 rather than -1.
        return (mask & 0xff) + "." + (mask >> 8 & 0xff) + "." + (mask >> 16 & 0xff) + "." + (mask >>> 24);
    }

    public static String getDns1(Context context) {
        return getSystemProperty("net.dns1");
    }

    public static String getDns2(Context context) {
        return getSystemProperty("net.dns2");
    }

    /**
     * A device setting (android.os.SystemProperties is not in the public API).
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties.get is static, so it is invoked with a null target.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, key);
            // Any lookup, access or cast failure lands in the catch below and yields "".
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            IGGLogUtils.printInfo("getSystemProperty: " + e);
            return "";
        }
    }
}
