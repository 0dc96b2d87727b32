/*
 * Target of a DNS lookup: a domain and a port, set only by the constructor and read through
 * getters.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A DNS lookup's target.
 */
public class IGGNSLookupConfigure {
    private String domain;
    private int port;

    public IGGNSLookupConfigure(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }
}
