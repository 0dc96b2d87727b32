/*
 * Collects device and network details through setters and exposes them only as a JSON string built
 * by toString with Gson's JsonObject. Each field is paired with one key constant, and toString
 * writes all thirteen pairs in a fixed order on every call, so the setters may be called in any
 * order and any number of times before rendering.
 */
package com.syvitia.diagnosis_tool.lib.bean;

import com.google.gson.JsonObject;

public class IGGDeviceInfo {

    /**
     * Key strings are sent exactly as written and mix styles ("Android_ID", "DNS_SERVER", "ad_id",
     * "osVersion"), so whatever reads this JSON must use these exact spellings; changing one
     * changes the output.
     */
    private static final String COUNTRY = "country";
    private static final String OS_VERSION = "osVersion";
    private static final String MODEL = "model";
    private static final String TIMEZONE = "timezone";
    private static final String CARRIERCODE = "carrierCode";
    private static final String CARRIERNAME = "carrierName";
    private static final String LANGUAGE = "language";
    private static final String ANDROID_ID = "Android_ID";
    private static final String AD_ID = "ad_id";
    private static final String NET_TYPE = "net_type";
    private static final String IP = "ip";
    private static final String DNS_SERVER = "DNS_SERVER";
    private static final String IP_MASK = "ip_mask";

    private String country;

    private String osVersion;

    private String model;

    private String timezone;

    private String carrierCode;

    private String carrierName;

    /**
     * Set through setOSLanguage and written under the key "language", not under a key matching the
     * field name.
     */
    private String osLanguage;

    private String androidID;

    private String adID;

    private String ip;

    private String ipMask;

    private String netType;

    private String dnsServer;

    public void setModel(String model) {
        this.model = model;
    }

    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOSLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }


    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }


    public void setNetType(String netType) {
        this.netType = netType;
    }

    @Override
    public String toString() {
        // Rebuilt from the current field values on each call, so a setter called after one
        // toString shows up in the next.
        JsonObject object = new JsonObject();
        object.addProperty(COUNTRY,country);
        object.addProperty(OS_VERSION,osVersion);
        object.addProperty(MODEL,model);
        object.addProperty(TIMEZONE,timezone);
        object.addProperty(CARRIERCODE,carrierCode);
        object.addProperty(CARRIERNAME,carrierName);
        object.addProperty(LANGUAGE,osLanguage);
        object.addProperty(ANDROID_ID,androidID);
        object.addProperty(AD_ID,adID);
        object.addProperty(NET_TYPE,netType);
        object.addProperty(IP,ip);
        object.addProperty(IP_MASK,ipMask);
        object.addProperty(DNS_SERVER,dnsServer);

        return object.toString();
    }
}
