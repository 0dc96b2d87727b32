/*
 * Holds one device's network settings and the text lines from four network probes as public fields
 * with setters and getters. toString renders only the network type, MAC, IP, netmask, gateway and
 * the two DNS entries as JSON. The log lists and their key constants are reached through the
 * getters and the public constants, not through toString.
 */
package com.syvitia.diagnosis_tool.lib.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class IGGNetworkInfo {
    /**
     * Written as a JSON number by toString, while the other values are written as strings.
     */
    public int networkType;
    public String mac;
    public String ip;
    public String netMask;
    public String gateWay;
    public String dns1;
    public String dns2;

    /**
     * The list setters store the caller's list itself and the getters hand back that same list, so
     * a change made through either reference is seen through both.
     */
    public List<String> pingLogs;
    public List<String> nsLookupLogs;
    public List<String> traceRouteLogs;
    public List<String> portReachableLogs;

    public static final String NETWORK_TYPE="network_type";
    public static final String MAC="mac";
    public static final String IP="ip";
    public static final String NETMASK="netmask";
    public static final String GATEWAY="gateway";
    public static final String DNS1="dns1";
    public static final String DNS2="dns2";

    public static final String PING_LOGS="ping_logs";
    public static final String NSLOOKUP_LOGS="nslookup_logs";
    public static final String TRACEROUTE_LOGS="traceroute_logs";
    public static final String PORTREACHABLE_LOGS="portreachable_logs";

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public List<String> getPingLog() {
        return pingLogs;
    }

    public void setPingLog(List<String> pingLog) {
        this.pingLogs = pingLog;
    }

    public List<String> getNsLookupLog() {
        return nsLookupLogs;
    }

    public void setNsLookupLog(List<String> nsLookupLog) {
        this.nsLookupLogs = nsLookupLog;
    }

    public List<String> getTraceRouteLog() {
        return traceRouteLogs;
    }

    public void setTraceRouteLog(List<String> traceRouteLog) {
        this.traceRouteLogs = traceRouteLog;
    }

    public List<String> getPortReachableLog() {
        return portReachableLogs;
    }

    /**
     * Builds a fresh JsonObject in a fixed key order on each call; none of the four lists is
     * included.
     */
    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty(NETWORK_TYPE,networkType);
        object.addProperty(MAC,mac);
        object.addProperty(IP,ip);
        object.addProperty(NETMASK,netMask);
        object.addProperty(GATEWAY,gateWay);
        object.addProperty(DNS1,dns1);
        object.addProperty(DNS2,dns2);

        return object.toString();
    }
}
