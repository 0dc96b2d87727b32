/*
 * Target of a traceroute: a domain and a port, set only by the constructor and read through
 * getters.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A traceroute's target.
 */
public class IGGTraceRouteConfigure {
    private String domain;
    private int port;

    public IGGTraceRouteConfigure(String domain, int port) {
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
