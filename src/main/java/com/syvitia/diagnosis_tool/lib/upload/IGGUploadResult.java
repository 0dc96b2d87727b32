package com.syvitia.diagnosis_tool.lib.upload;

/**
 * Whether the report reached a collect server, and the serial number that server gave it.
 */
public class IGGUploadResult {
    private boolean ok;
    /**
     * The serial number from the collect server, stored as passed.
     */
    private String sn;

    public IGGUploadResult(boolean ok, String sn) {
        this.ok = ok;
        this.sn = sn;
    }

    public boolean isOK() {
        return ok;
    }

    public String getSN() {
        return sn;
    }
}
