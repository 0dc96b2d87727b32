package com.syvitia.sdk.account.iggpassport.bean;

/**
 * Where the account portal opens: in the SDK's web view, or in the companion app.
 */
public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorBrowser,
    IGGPassportLoginBehaviorNative
}
