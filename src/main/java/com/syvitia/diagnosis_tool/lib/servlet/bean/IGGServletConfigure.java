package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A servlet type (IGGServletType) and the configure of that servlet.
 */
public class IGGServletConfigure<T> {
    /**
     * The type of configure must suit the servlet type, e.g. an IGGPingConfigure for a ping.
     */
    private int type;
    private T configure;

    public IGGServletConfigure(int type, T configure) {
        this.type = type;
        this.configure = configure;
    }

    public int getType() {
        return type;
    }

    public T getConfigure() {
        return configure;
    }
}
