package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A port check's target: the domain and the TCP port.
 */
public class IGGPortReachableConfigure {
    private String domain;
    private int port;

    /**
     * Stored as given; nothing here checks that the port lies in 1 to 65535.
     */
    public IGGPortReachableConfigure(String domain, int port) {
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
