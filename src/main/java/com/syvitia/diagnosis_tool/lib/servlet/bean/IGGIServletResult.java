package com.syvitia.diagnosis_tool.lib.servlet.bean;

/**
 * The result of one servlet, as its listener receives it.
 */
public interface IGGIServletResult {
}
