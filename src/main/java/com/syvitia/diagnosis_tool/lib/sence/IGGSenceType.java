/*
 * Holds the NETWORK_CHECK_SENCE type code; interface fields are implicitly public static final.
 */
package com.syvitia.diagnosis_tool.lib.sence;

public interface IGGSenceType {
    public int NETWORK_CHECK_SENCE = 0X0001;
}
