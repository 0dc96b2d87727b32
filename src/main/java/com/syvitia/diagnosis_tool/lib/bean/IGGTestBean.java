package com.syvitia.diagnosis_tool.lib.bean;

import java.io.Serializable;

/**
 * One check requested by the host: its type (an IGGServletType: ping, nslookup, traceroute or port reachable), the
 * domain it targets and the port. Serializable: the list travels to IGGDiagnosisActivity in the Intent's extras.
 */
public class IGGTestBean implements Serializable {
    /**
     * The fields are an int, a String and an int, so the bean serializes into the extras without
     * custom code.
     */
    private int type;
    private String domain;
    private int port;

    public IGGTestBean(int type, String domain, int port) {
        this.type = type;
        this.domain = domain;
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }
}
