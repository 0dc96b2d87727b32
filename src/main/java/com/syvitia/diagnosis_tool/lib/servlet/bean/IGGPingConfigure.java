/*
 * Target of a ping: a domain and a port, set only by the constructor and read through getters.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A ping's target.
 */
public class IGGPingConfigure {
    private String domain;
    private int port;

    public IGGPingConfigure(String domain, int port) {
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
