/*
 * Process-wide holder of server-center settings. Callers take the single instance from
 * sharedInstance, copy a configuration into it with setConfigure, and ask getServerCenterURL for
 * the API address.
 */
package com.syvitia.crm.ext.server_center;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

import java.util.HashMap;
import java.util.Map;

public class IGGCRMServerCenterSelector {
    private static final String TAG = "ServerCenterSelector";
    private static IGGCRMServerCenterSelector selector = null;
    /**
     * Filled once in the static block: each family maps to a host name, and each listed IDC maps
     * to a host fragment.
     */
    private static Map<IGGFamily, String> hostsMap = new HashMap<>();
    private static Map<IGGIDC, String> idcsMap = new HashMap<>();
    private boolean isEnableSecurity = false;
    private IGGIDC idc = IGGIDC.SND;
    private IGGFamily family = IGGFamily.IGG;

    static {
        hostsMap.put(IGGFamily.IGG, "crm.example");
        hostsMap.put(IGGFamily.FP, "partner.example");
        idcsMap.put(IGGIDC.TW, "-tw.");
        idcsMap.put(IGGIDC.SG, "-sg.");
        idcsMap.put(IGGIDC.EU, "-eu.");
    }

    private IGGCRMServerCenterSelector() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static IGGCRMServerCenterSelector sharedInstance() {
        if (null == selector) {
            selector = new IGGCRMServerCenterSelector();
        }
        return selector;
    }

    public void setConfigure(IGGCRMServerCenterConfigure configure) {
        // A null configuration leaves the current settings unchanged.
        if (null != configure) {
            setEnableSecurity(configure.isEnableSecurity());
            setIdc(configure.getIdc());
            setFamily(configure.getFamily());
        }
    }

    private void setIdc(IGGIDC idc) {
        this.idc = idc;
    }

    private void setEnableSecurity(boolean enableSecurity) {
        this.isEnableSecurity = enableSecurity;
    }

    private void setFamily(IGGFamily family) {
        this.family = family;
    }

    private String httpSchemas() {
        return this.isEnableSecurity ? "https://" : "http://";
    }

    /**
     * Logs and returns a fixed HTTPS address; the configured security, IDC and family do not enter
     * into it.
     */
    public String getServerCenterURL() {
        Log.i(TAG, "CRM-Api-Host:" + "https://cs-ticket.crm.example");
        return "https://cs-ticket.crm.example";
    }
}
