/*
 * Pays for a game item through WeChat Pay. pay stores the listener, sets the price currency to RMB
 * and asks IGGPaymentService for a prepay order. The reply's JSON fields fill a PayReq, which is
 * sent through the WeChat API once the client is found installed and supporting the API. Failures
 * before sending go to the stored listener as IGGException codes. After a send, this class does
 * not call the listener. The entry activity broadcasts the WeChat result under
 * PAY_RESULT_SEND_ACTION, and getIGGPayResultListener exposes the stored listener.
 */
package com.syvitia.sdk.payment.general.wxpay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.error.IGGGeneralPaymentErrorCode;
import com.syvitia.sdk.payment.general_iap.IGGIPay;
import com.syvitia.sdk.payment.general_iap.IGGPayResultListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信充值
 */
public class IGGWXPay implements IGGIPay {

    /**微信 手机未安装*/
    public static final int WX_UNINSTALL_CODE = 200002;

    /**微信 该版本不支持支付*/
    public static final int WX_APP_UNSUPPORT_API_CODE = 200003;

    /**微信 服务器请求错误 */
    public static final int RESPONSE_DATA_EMPTY_CODE = 200004;

    /**微信 返回数据格式错误*/
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

    /**微信 返回服务器请求数据错误*/
    public static final int RESPONSE_DATA_ERROR_CODE = 200005;

    /**用于获取支付参数 session key*/
    public static final String PAY_RESULT_BUNDLE = "pay_result";

    /**用于获取支付参数 key*/
    public static final String PAY_RESULT_SEND_ACTION =
            "pay.result.send";

    /**LOG 标签*/
    private static final String TAG = "IGGWXPay";

    /**微信appID*/
    private String appID;

    /**微信支付api*/
    private IWXAPI api;

    /**当前Activity实例*/
    private Activity activity;

    /**IGG user id*/
    private String IGGId;

    /**
     * Each pay call sets this field, and the service callback and getIGGPayResultListener read it.
     * A second pay before the first finishes replaces it.
     */
    private IGGPayResultListener currentListener;

    public IGGWXPay(Activity activity,String IGGId,String wxAppID){

        this.activity = activity;

        this.IGGId = IGGId;

        this.appID = wxAppID;

        // The API is created without an app id. appID is registered just before each send.
        api = WXAPIFactory.createWXAPI(activity, null);

    }


    /**
     * 微信支付
     * @param inAppItem
     */
    public void pay(IGGGameItem inAppItem,@NonNull IGGPayResultListener currentListener) {

        this.currentListener =currentListener;
        //设置内购货币
        String amount = "Unknown";
        // If setting RMB or formatting the price throws, the amount stays "Unknown" and the
        // request still goes out.
        try {
            inAppItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            amount = inAppItem.getPurchase().getFormattedPrice();//支付金额
        }catch (Exception e){
            e.printStackTrace();
        }

        String productID = inAppItem.getId() +"";
        String number = "1";

        pay(productID,inAppItem.getTitle(),amount,number);

    }

    /**
     * 支付功能
     * @param number 商品数量
     */
    private void pay( final String productID,String  subject, String amount, String number){


        // Requests a prepay order for one unit. The callback reports whether the server call
        // succeeded and gives the raw response text.
        new IGGPaymentService().getWeChatOrder(IGGId,productID,subject,amount,number,
                IGGPaymentPayload.generateInAppItemPayload(IGGId,IGGSDKConstant.OrderType.NORMAL,""),
                new IGGPaymentService.PaymentAdvanceOrderDataListener() {
                    @Override
                    public void onPaymentLoadDataFinished(IGGException error, boolean succeed, String respData) {

                        // A transport error is passed on unchanged with a null result.
                        if(error.isOccurred()){
                            Log.d(TAG,"no network");
                            currentListener.onPayFinish(error,null);
                            return;
                        }


                        try {
                            // A null or empty response becomes
                            // GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE wrapping 200004.
                            if(respData== null|| respData.equals("")){
                                Log.d(TAG,"服务器请求错误");

                                IGGException underlyingError = IGGException.exception(RESPONSE_DATA_EMPTY_CODE+"");
                                IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.GET_WX_PRODUCTS_RESPONSE_DATA_EMPTY_CODE,"20").underlyingException(underlyingError);
                                currentListener.onPayFinish(exFinish,null);
                                return;
                            }

                            Log.e(TAG, "responseString:" + respData );

                            // Malformed JSON, or any key missing for a getString call below,
                            // throws into the catch and is reported as
                            // GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE.
                            JSONObject dataObj = new JSONObject(respData);

                            if (succeed) {//请求成功，正常调起支付
                                // The seven PayReq fields are copied from the JSON keys appid,
                                // prepayid, sign, partnerid, noncestr, package and timestamp.
                                PayReq payReq = new PayReq();
                                payReq.appId = dataObj.getString("appid");
                                payReq.prepayId = dataObj.getString("prepayid");
                                payReq.sign =  dataObj.getString("sign");
                                payReq.partnerId = dataObj.getString("partnerid");
                                payReq.nonceStr =  dataObj.getString("noncestr");
                                payReq.packageValue =  dataObj.getString("package");
                                payReq.timeStamp =  dataObj.getString("timestamp");

                               // The toast is shown before the install check, so it appears even
                               // when the payment then stops with an error.
                               Toast.makeText(activity, "正常调起支付", Toast.LENGTH_SHORT).show();

                                //判断是否安装微信客户端
                                if (!api.isWXAppInstalled()) {
                                    IGGException underlyingError = IGGException.exception(WX_UNINSTALL_CODE+"");
                                    IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.WX_UNINSTALL_CODE_ERROR,"20").underlyingException(underlyingError);
                                    currentListener.onPayFinish(exFinish,null);

                                } else {

                                    // 判断是否支持微信支付
                                    if (api.isWXAppSupportAPI()) {
                                        // The app id is registered here because the API object was
                                        // created with none.
                                        api.registerApp(appID);
                                        api.sendReq(payReq);
                                    } else {
                                        Log.d(TAG,"isWXAppSupportAPI false");

                                        IGGException underlyingError = IGGException.exception(WX_APP_UNSUPPORT_API_CODE+"");
                                        IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.WX_APP_UNSUPPORT_API_CODE_ERROR,"20").underlyingException(underlyingError);
                                        currentListener.onPayFinish(exFinish,null);

                                    }

                                }

                            } else {//服务器返回错误
                                // Even when succeed is false, the body is parsed as JSON. A
                                // missing "code" key throws and lands in the catch instead of this
                                // branch.
                                Log.d(TAG,"返回错误码"+ dataObj.getString("code"));

                                // RESPONSE_DATA_ERROR_CODE and RESPONSE_DATA_FORMATE_ERROR_CODE
                                // share the value 200005, so the underlying codes here and in the
                                // catch are equal. Only the outer codes 120805 and 120804 tell the
                                // two cases apart.
                                IGGException underlyingError = IGGException.exception(RESPONSE_DATA_ERROR_CODE+"");
                                IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.GET_WX_PRODUCTS_RESPONSE_DATA_ERROR_CODE,"20").underlyingException(underlyingError);
                                currentListener.onPayFinish(exFinish,null);


                            }
                        } catch (Exception e) {
                            IGGException underlyingError = IGGException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE+"");
                            IGGException exFinish = IGGException.exception(IGGGeneralPaymentErrorCode.GET_WX_PRODUCTS_RESPONSE_DATA_FORMATE_ERROR_CODE,"20").underlyingException(underlyingError);
                            currentListener.onPayFinish(exFinish,null);

                            Log.e(TAG, "异常：" + e.getMessage());
                        }
                    }
                });



    }

    /**
     * A minimal BaseResp whose getType returns 0 and checkArgs returns false. Type 0 does not
     * match the type 5 that the entry activity checks.
     */
    public static class WXPayResp extends BaseResp {

        @Override
        public int getType() {
            return 0;
        }

        public boolean checkArgs() {
            return false;
        }
    }

    /**
     * Returns the listener from the latest pay call, or null before any call.
     */
    public IGGPayResultListener getIGGPayResultListener(){
        return currentListener;
    }


}
