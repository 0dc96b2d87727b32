/*
 * Groups the SDK's fixed choices as nested enums. CDNType, for example, selects the static or
 * dynamic host for config addresses.
 */
package com.syvitia.sdk;

public class IGGSDKConstant {
    public enum OrderType {
        NORMAL
    }

    public enum IGGAppConfigContentFormat {
        DEFAULT
    }

    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS
    }

    public enum IGGFamily {
        IGG, FP
    }

    public enum IGGIDC {
        SND, TW, SG, EU
    }

    public enum PushMessageBusinessType {
        CRM
    }
}
