package com.syvitia.sdk.bean;

/**
 * What the SDK knows of a push message besides its payload; the CRM only passes it on to its
 * message listeners.
 */
public class IGGPushCommonMessageInfo {
}
