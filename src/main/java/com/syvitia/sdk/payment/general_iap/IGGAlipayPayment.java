/*
 * Runs an Alipay purchase for one game item, optionally gated by a purchase restriction check
 * first. Both pay overloads build a restriction processor from the shared game id and the current
 * session's user id. They wait for its asynchronous verdict, and only on a clear verdict call
 * payInternal, which hands the item to IGGAliPay. payInternal then maps the provider's outcome to
 * an IGGPayResultCode on the caller's listener. A null restriction skips the check and pays at
 * once; the activity given to the constructor is used for every payment this object starts.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;

/**
 * Provide AliPay payment services to client.
 *
 */
public class IGGAlipayPayment {

    private static final String TAG = "IGGAlipayPayment";

    /**
     * Host activity handed to each IGGAliPay created in payInternal.
     */
    private Activity activity;

    public IGGAlipayPayment(Activity activity) {
        this.activity = activity;
    }

    /**
     * The payment purchase method
     *
     * @param currentItem
     * @param restriction the restriction of pay,default is unlimited
     *
     * @deprecated use {@link #pay(IGGGameItem currentItem,IGGPurchaseRestriction restriction,IGGGeneralPayResultListener pListener)} instead
     *
     * @see IGGPaymentPurchaseRestriction
     *
     * @param pListener the pay callback
     */
    @Deprecated
    public void pay(final IGGGameItem currentItem, IGGPaymentPurchaseRestriction restriction, final IGGGeneralPayResultListener pListener) {
        // A null restriction means unlimited, so the server check is skipped entirely.
        if (restriction != null) {
            IGGPaymentPurchaseRestrictionProcessor processor =
                    new IGGPaymentPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId()
                            , IGGSession.currentSession.getIGGId(), currentItem.getId(), restriction);
            processor.process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException e, int resultCode) {
                    // A failed check blocks the payment instead of letting it through; the
                    // listener gets IGGPaymentErrorRestrictionCheckingFailed, which works out to
                    // -5.
                    if (e.isOccurred()) {
                        pListener.onFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (resultCode > 0) {
                        pListener.onFinish(IGGPayResultCode.IGGPaymentErrorPurchaseLimitation);
                    } else {
                        IGGAlipayPayment.this.payInternal(currentItem, pListener);
                    }
                }
            });
        } else {
            this.payInternal(currentItem, pListener);
        }
    }

    /**
     * The payment purchase method
     *
     * @param currentItem
     * @param restriction the restriction of pay
     * @see IGGGeneralPayResultListener
     *
     * @param pListener the pay callback
     */
    public void pay(final IGGGameItem currentItem, IGGPurchaseRestriction restriction, final IGGGeneralPayResultListener pListener) {
        if (restriction != null) {
            IGGPurchaseRestrictionProcessor processor =
                    new IGGPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId()
                            , IGGSession.currentSession.getIGGId(), currentItem, restriction);
            processor.process(new IGGPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException e, int resultCode) {
                    if (e.isOccurred()) {
                        pListener.onFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (resultCode != IGGPayResultCode.IGGPaymentPurchaseSuccess) {
                        pListener.onFinish(resultCode);
                    } else {
                        IGGAlipayPayment.this.payInternal(currentItem, pListener);
                    }
                }
            });
        } else {
            this.payInternal(currentItem, pListener);
        }
    }

    /**
     * Creates a new IGGAliPay on each call, bound to the user id current at that moment. Unlike
     * the pay methods, this path tolerates a null listener. Any exception other than none is
     * reported as IGGPaymentPurchaseFailed (-1), and the IGGPayResult itself is not passed on.
     */
    private void payInternal(IGGGameItem currentItem, final IGGGeneralPayResultListener pListener) {
        IGGAliPay aliPay = new IGGAliPay(this.activity, IGGSession.currentSession.getIGGId());
        aliPay.pay(currentItem, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException exception, IGGPayResult payResult) {
                if(pListener != null){
                    if(exception.isNone()){
                        pListener.onFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                    }else{
                        pListener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                    }
                }
            }
        });
    }


    /**
     * Holds no resources of its own, so there is nothing to release here.
     */
    public void destroy() {
    }

}
