/*
 * Result state codes; INVALID is -1, outside the positive codes.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

public interface IGGServletResultState {
    int INVALID = -1;
    int SUCCESS = 1;
    int FAIL = 2;
}
