package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A ping's round-trip times in ms as ping prints them ("-1" when unknown).
 */
public class IGGPingResult extends IGGBaseServletResult {
    /**
     * Strings, so ping's own text is kept and "-1" can mark an unknown value.
     */
    private String min;
    private String avg;
    private String max;
    private String mdev;

    public void setMin(String min) {
        this.min = min;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMdev(String mdev) {
        this.mdev = mdev;
    }
}
