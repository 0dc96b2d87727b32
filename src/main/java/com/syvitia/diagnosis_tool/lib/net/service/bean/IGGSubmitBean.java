package com.syvitia.diagnosis_tool.lib.net.service.bean;

import java.util.List;

/**
 * What one report submission sends: the device info (JSON), the reports (JSON array), the player's and the game's ids,
 * the app version and the files attached.
 */
public class IGGSubmitBean {
    /**
     * Protected and without setters here, so only subclasses such as IGGUploadConfigure fill these
     * fields. Each stays null until it is set.
     */
    protected String deviceInfo;
    protected String reports;
    protected String iggID;
    protected String gameID;
    protected String version;
    /**
     * Null until set, and a null list is not the same as an empty one.
     */
    protected List<String> screenshots;
    protected List<String> logs;
    protected List<String> others;

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getReports() {
        return reports;
    }

    public String getIGGID() {
        return iggID;
    }

    public String getGameID() {
        return gameID;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public List<String> getLogs() {
        return logs;
    }

    public List<String> getOthers() {
        return others;
    }
}
