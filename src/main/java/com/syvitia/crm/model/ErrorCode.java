/*
 * Integer codes for the model layer; the 100x values are passed as sdkErrCode to
 * CrmExceptions.buildException to mark failures detected locally.
 */
package com.syvitia.crm.model;

public interface ErrorCode {
    int NO_ERROR = 0;

    /**
     * ========== sdk内部错误 ==========
     */
    /***请求信息错误 */
    int ERROR_FOR_REQUEST_SERVER_PARAMS = 1001;
    /** http 响应数据json解析后null */
    int ERROR_NULL_RESPONSE = 1002;
    /** http 响应数据json解析错误 */
    int ERROR_JSON_PARSE = 1003;
    /** http 网络错误 */
    int ERROR_NETWORK = 1004;

    int ERROR_SERVER_5206 = 5206;
    int ERROR_SERVER_5207 = 5207;
    int ERROR_SERVER_5208 = 5208;

}
