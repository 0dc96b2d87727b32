package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * A port check's result (its timings are the result object).
 */
public class IGGPortReachableResult extends IGGBaseServletResult {
}
