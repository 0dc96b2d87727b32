/*
 * Holds the server settings (secure scheme or not, IDC and product family) that
 * IGGCRMServerCenterSelector.setConfigure copies; fields left unset keep the defaults of no
 * security, IDC SND and family IGG.
 */
package com.syvitia.crm.ext.server_center;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

public class IGGCRMServerCenterConfigure {
    private boolean isEnableSecurity = false;
    private IGGIDC idc = IGGIDC.SND;
    private IGGFamily family = IGGFamily.IGG;

    public IGGFamily getFamily() {
        return family;
    }

    public void setFamily(IGGFamily family) {
        this.family = family;
    }

    public IGGIDC getIdc() {
        return idc;
    }

    public void setIdc(IGGIDC idc) {
        this.idc = idc;
    }

    public boolean isEnableSecurity() {
        return isEnableSecurity;
    }

    public void setEnableSecurity(boolean enableSecurity) {
        isEnableSecurity = enableSecurity;
    }
}
