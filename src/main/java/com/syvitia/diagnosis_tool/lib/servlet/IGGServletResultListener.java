/*
 * Callback through which a servlet hands over its finished result.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

public interface IGGServletResultListener {
    void onServletResult(IGGIServletResult result);
}
