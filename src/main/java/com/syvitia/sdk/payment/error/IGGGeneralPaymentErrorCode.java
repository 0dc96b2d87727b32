package com.syvitia.sdk.payment.error;

/**
 * 通用充值错误码
 */
public interface IGGGeneralPaymentErrorCode {

    //支付宝
    /**支付宝错误: 支付结果未知*/
    public static final String ALIPAY_PAYMENT_AWATING_RESULT = "120701";
    /**支付宝错误: 支付失败*/
    public static final String ALIPAY_PAYMENT_FAILED = "120702";
    //微信支付
    /**微信支付错误: 返回服务器请求数据错误*/
    public static final String GET_WX_PRODUCTS_RESPONSE_DATA_ERROR_CODE = "120805";

    /**微信支付错误: 手机未安装微信客户端*/
    public static final String WX_UNINSTALL_CODE_ERROR = "120801";

    /**微信支付错误: 该版本不支持支付*/
    public static final String WX_APP_UNSUPPORT_API_CODE_ERROR = "120802";

    /**微信支付错误: 服务器请求错误*/
    public static final String GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE = "120803";

    /**微信支付错误: 异常*/
    public static final String GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE = "120804";

    /**微信支付错误: 微信支付回调没收到*/
    public static final String WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED = "120806";

}
