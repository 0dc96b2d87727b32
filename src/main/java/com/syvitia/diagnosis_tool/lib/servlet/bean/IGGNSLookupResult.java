package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A DNS lookup's addresses, comma-joined.
 */
public class IGGNSLookupResult extends IGGBaseServletResult {
    private String ips;

    /**
     * One string with the addresses joined by commas, not a list.
     */
    public void setIPs(String ips) {
        this.ips = ips;
    }
}
