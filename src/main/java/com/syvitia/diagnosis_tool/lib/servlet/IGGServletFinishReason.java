/*
 * Codes recording why a servlet run ended, set through setFinishReason().
 */
package com.syvitia.diagnosis_tool.lib.servlet;

public interface IGGServletFinishReason {
    int COMPLETE = 1;
    int TIMEOUT = 2;
    int STOP = 3;
    int EXCEPTION = 4;
}
