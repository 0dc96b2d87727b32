package com.syvitia.diagnosis_tool.lib.bean;

import com.syvitia.diagnosis_tool.lib.sence.IGGSence;

/**
 * The host's request for a scene: its type (IGGSenceType) and the delegate that gives the scene its parameters.
 */
public class IGGSenceBean {
    private int type;
    private IGGSence.IGGSenceDelegate delegate;

    /**
     * Stores both values as given, and neither is checked here.
     */
    public IGGSenceBean(int type, IGGSence.IGGSenceDelegate delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    public int getType() {
        return type;
    }

    public IGGSence.IGGSenceDelegate getDelegate() {
        return delegate;
    }
}
