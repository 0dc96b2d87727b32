/*
 * Adds setters to the submission bean so a screen can fill in the device info, reports, ids,
 * version and attachment lists before the upload. The fields are the protected ones of
 * IGGSubmitBean, which the service reads back through its getters.
 */
package com.syvitia.diagnosis_tool.lib.upload;

import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;

import java.util.List;

/**
 * The report to upload, filled in by the screen; IGGUploadService submits it as it stands.
 */
public class IGGUploadConfigure extends IGGSubmitBean {

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setReports(String reports) {
        this.reports = reports;
    }

    public void setIGGID(String iggID) {
        this.iggID = iggID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The list reference is stored as given, not copied here, so later changes by the caller reach
     * the submission.
     */
    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public void setLogs(List<String> logs) {
        this.logs = logs;
    }

    public void setOthers(List<String> others) {
        this.others = others;
    }
}
