/*
 * Pays for a game item through the Alipay SDK. The public pay sets the item's currency to RMB and
 * passes the item details to the private pay. That method builds an unencoded order string and
 * asks IGGPaymentService for an order number, a signature and a callback URL. It then rebuilds the
 * string URL-encoded, appends the signature, and runs Alipay's PayTask on an AsyncTask. The Alipay
 * status is mapped to an IGGException and handed to the listener.
 */
package com.syvitia.sdk.payment.general.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.error.IGGGeneralPaymentErrorCode;
import com.syvitia.sdk.payment.general_iap.IGGIPay;
import com.syvitia.sdk.payment.general_iap.IGGPayResult;
import com.syvitia.sdk.payment.general_iap.IGGPayResultListener;
import com.syvitia.sdk.service.IGGPaymentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝充值
 */
public class IGGAliPay  implements IGGIPay {


    /**LOG 标签*/
    private static final String TAG = "IGGAliPay";
    /**支付宝应用id*/
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    /**当前Activity实例*/
    private Activity activity;

    /**IGG user id*/
    private String IGGId;


    /**
     * Keeps the activity that PayTask is built on and the user id sent with each order request.
     */
    public IGGAliPay(Activity act,String iggId){

        this.activity = act;

        this.IGGId = iggId;

    }

    /**
     * 产品订单-支付宝 充值
     * @param inAppItem 产品订单
     * @param iggChargePayListener 支付结果监听器实例
     */
    public void pay (IGGGameItem inAppItem, final IGGPayResultListener iggChargePayListener) {

        String productID = String.valueOf(inAppItem.getId());
        // The item id becomes the product id, and spaces are removed from the title, so "Gold
        // Pack" is sent as "GoldPack".
        String subject = inAppItem.getTitle().replace(" ","");
        String body = "goodsbody";

        //设置内购货币
        String amount = "Unknown";
        // The currency is set to RMB before the price is formatted. If either step throws, the
        // amount stays "Unknown" and the order is still sent.
        try {
            inAppItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            amount = inAppItem.getPurchase().getFormattedPrice();//支付金额
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each call buys exactly one unit.
        String number = "1";
        pay(productID, subject, body, amount, number, iggChargePayListener);

    }

    /**
     * 支付功能
     * @param productID 商品id
     * @param subject 商品名称
     * @param body 商品详情
     * @param amount 商品金额
     * @param number 商品数量
     * @param iggChargePayListener 支付结果回调
     */
    private void pay(final String productID, final String subject, final String body, final String amount, final String number,
                     final IGGPayResultListener iggChargePayListener){

        /**
         * 充值流程如下：
         *
         * 1/调用接口getAlipayOrder获取订单
         *  成功：
         *      成功后，拼接payInfo数据到SDK ，实现支付
         *
         *  失败：
         *      获取失败，直接返回错误
         *
         * 2/请求订单到SDK ：alipay(activity, payInfo, listener);
         *
         * 3/获取支付结果
         *
         */

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        // The timestamp above is computed once and reused after the server replies, so the string
        // sent for signing and the string given to Alipay carry the same time. The order number
        // and notify URL here are the fixed strings from the two helpers below. The server's order
        // number and callback URL take their place in the final string.
        final String orderNo = getOutTradeNo();

        final String notifyUrl = getNotifyUrl();

        final String orderInfoNotSignature = getPreproccessOrderInfo(subject, body, amount, orderNo, notifyUrl, timeStamp);

        // The unencoded parameter string goes to the server with the item details and a payload
        // for the NORMAL order type. The callback receives the order number, signature and
        // callback URL.
        new IGGPaymentService().getAlipayOrder(IGGId, productID, subject, amount, number,
                orderInfoNotSignature, IGGPaymentPayload.generateInAppItemPayload(IGGId, IGGSDKConstant.OrderType.NORMAL,""),
                new IGGPaymentService.PaymentOrdersNoListener() {
                    @Override
                    public void onPaymentOrdersNoLoadFinished(IGGException error, String orderNo, String sign, String callbackUrl) {
                       // A reported error ends the flow here with a null result.
                       if(!error.isNone()){
                           iggChargePayListener.onPayFinish(error, null);
                           return ;
                       }

                        /*获取订单错误*/
                        if (orderNo == null || orderNo.equals("")) {
                            // A null or empty order number also stops the flow. The listener gets
                            // the error object as received and a null result.
                            iggChargePayListener.onPayFinish(error, null);
                            return ;
                        }


                        // The string is rebuilt from the server's order number and callback URL
                        // with each value URL-encoded. The signature is then appended unencoded as
                        // the last parameter, giving "...&version=1.0&sign=<sign>".
                        String orderInfo = getOrderInfo(subject, body, amount, orderNo, callbackUrl, timeStamp)+"&sign="+sign;
                        Log.i(TAG, "payInfo:"+orderInfo);
                        alipay(activity,orderInfo,iggChargePayListener);
                    }
                }
        );


    }

    /***
     * 支付宝充值
     * @param orderInfo 订单
     */
    private void alipay(final Activity activity, final String orderInfo, final IGGPayResultListener iggChargePayListener) {

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs in doInBackground.
        // onPostExecute reads the result on the UI thread, and the listener is called there.
        new AsyncTask<Object, Integer, Object>() {
            /**
             * The system calls this to perform work in a worker thread and
             * delivers it the parameters given to AsyncTask.execute()
             **/
            protected Object doInBackground(Object... objects) {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> resultInfo = alipay.payV2(orderInfo, true);
                Log.i(TAG, "resultInfo:"+resultInfo);
                return resultInfo;
            }

            /**
             * The system calls this to perform work in the UI thread and delivers
             * the result from doInBackground()
             **/
            protected void onPostExecute(Object result) {
                // The result map is wrapped in IGGPayResult, and its status string picks the
                // outcome. "9000" is success and "8000" is an unknown result. Any other value,
                // including a null status, is reported as failure.
                Map<String, String> resultInfo = (Map<String, String>) result;
                IGGPayResult payResultObj = new IGGPayResult(resultInfo);

                String resultStatus = payResultObj.getResultStatus();


                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功

                    IGGException exFinish = IGGException.noneException();
                    iggChargePayListener.onPayFinish(exFinish, payResultObj);

                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        //支付结果未知
                        IGGException underlyingError = IGGException.exception("8000");
                        // The unknown case wraps an underlying "8000" exception inside
                        // ALIPAY_PAYMENT_AWATING_RESULT and still passes the result object.
                        IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.ALIPAY_PAYMENT_AWATING_RESULT, "20").underlyingException(underlyingError);
                        iggChargePayListener.onPayFinish(exFinish, payResultObj);
                    }else {
                        //支付失败
                        IGGException underlyingError = IGGException.exception("-1");
                        // Every other status becomes ALIPAY_PAYMENT_FAILED, with "-1" as the
                        // underlying code.
                        IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.ALIPAY_PAYMENT_FAILED, "20").underlyingException(underlyingError);
                        iggChargePayListener.onPayFinish(exFinish, payResultObj);
                    }
                }

            }
        }.execute();
    }

    /**
     * 预处理订单信息：统一下单（不编码）
     */
    private String getPreproccessOrderInfo(String subject, String body, String price, String orderNo,String notifyUrl, String timeStamp) {

        // Uses the same parameter map as getOrderInfo but joins it without encoding. This is the
        // form sent to the server with the order request.
        Map<String, String> paramsMap = buildOrderParamMap(APP_ID, subject, body, price, orderNo,notifyUrl, timeStamp);
        return buildOrderParam(paramsMap, false);
    }

    /**
     * 预处理订单信息：支付（URL编码）
     */
    private String getOrderInfo(String subject, String body, String price, String orderNo,String notifyUrl, String timeStamp) {

        Map<String, String> paramsMap = buildOrderParamMap(APP_ID, subject, body, price, orderNo,notifyUrl, timeStamp);
        // URL-encodes each value but leaves the keys as they are. This is the form that PayTask
        // receives.
        return buildOrderParam(paramsMap,true);
    }

    /**
     * 组成订单参数
     */
    private Map<String, String> buildOrderParamMap(String app_id, String subject,
                                                   String body, String price, String orderNo, String notifyUrl, String timestamp) {
        // All eight keys are always put, so buildOrderParam never gets an empty map from here.
        Map<String, String> keyValues = new HashMap<>();

        keyValues.put("app_id", app_id);

        // biz_content is JSON text built by concatenation. It holds a 30-minute timeout, the
        // product code, and the amount, subject, body and order number as passed in.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + price
                + "\",\"subject\":\""
                + subject
                + "\",\"body\":\""
                + body
                + "\",\"out_trade_no\":\"" + orderNo + "\"}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("timestamp", timestamp);

        keyValues.put("version", "1.0");
        keyValues.put("sign_type", "RSA");
        keyValues.put("notify_url", notifyUrl);


        return keyValues;
    }

    /**
     * 转换订单信息：按key排序后以&拼接
     */
    private String buildOrderParam(Map<String, String> paramsMap, boolean isEncode) {
        // Sorting fixes the order as app_id, biz_content, charset, method, notify_url, sign_type,
        // timestamp, version. The loop writes every key but the last, each followed by "&", and
        // the last key is added after the loop, so there is no trailing separator. An empty map
        // would fail at keys.get(-1).
        List<String> keys = new ArrayList<>(paramsMap.keySet());
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = paramsMap.get(key);
            authInfo.append(buildKeyValue(key, value, isEncode));
            authInfo.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = paramsMap.get(tailKey);
        authInfo.append(buildKeyValue(tailKey, tailValue, isEncode));

        return authInfo.toString();
    }

    /**
     * 格式转换：key=value
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("=");
        // With encoding on, values are form-encoded: the space and colons in the timestamp become
        // "+" and "%3A". If UTF-8 is reported unsupported, the raw value is appended instead.
        if (isEncode) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * 回调地址占位符
     */
    private String getNotifyUrl()  {

        // This value is used only in the unencoded string sent for signing. The server's callback
        // URL goes into the final order string.
        return "[NOTIFYURL]";
    }

    /**
     * 订单号占位符
     */
    private String getOutTradeNo() {

        // Like the notify URL, this appears only in the string sent for signing. The server's
        // order number goes into the final string.
        return "[ORDERNO]";

    }

}
