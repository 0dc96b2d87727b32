/*
 * Asks the payment service whether a user may buy a product, given by numeric id, under
 * anti-addiction settings, and reports one combined limitation value. process sends the request on
 * the normal route. On an error it retries once on the accelerated route, and only a second error
 * reaches the listener with the exception. A successful reply from either route is reduced by
 * processorUserLimitationResponse, which ORs together the flags of the active user, device and
 * quota limits.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.Iterator;
import java.util.List;

/**
 * 该类用于处理支付限制.
 *
 * 1:用于判断当前用户是否已经被限制充值.
 */
public class IGGPaymentPurchaseRestrictionProcessor {

    private String gameId;
    private String iggId;
    /**
     * Product id sent to the service; callers take it from the item id.
     */
    private int pcId;
    private IGGPaymentPurchaseRestriction restriction;

    public IGGPaymentPurchaseRestrictionProcessor(String gameId, String iggId, int pcId, IGGPaymentPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.pcId = pcId;
        this.restriction = restriction;
    }

    public void process(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        IGGPaymentService paymentService = new IGGPaymentService();
        // Anti-addiction is sent as 1 or 0 together with the period cost quota, and false selects
        // the normal route. restriction must be non-null here.
        paymentService.requestLimitState(this.iggId, this.gameId, this.pcId, (this.restriction.isAntiAddictionEnable() ? 1 : 0), this.restriction.getAntiAddictionPeriodCostQuota(), false, new IGGPaymentService.IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException e, List<IGGPaymentLimitStateResult> result) {
                // An error here is not final: the same query is sent once more over the
                // accelerated route.
                if (e.isOccurred()) {
                    IGGPaymentPurchaseRestrictionProcessor.this.queryUserLimitationWithAcceleratedRoute(listener);
                } else {
                    IGGPaymentPurchaseRestrictionProcessor.this.processorUserLimitationResponse(result, listener);
                }
            }
        });

    }

    private void queryUserLimitationWithAcceleratedRoute(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        IGGPaymentService paymentService = new IGGPaymentService();
        paymentService.requestLimitState(this.iggId, this.gameId, this.pcId,
                (this.restriction.isAntiAddictionEnable() ? 1 : 0), this.restriction.getAntiAddictionPeriodCostQuota(), true,
                new IGGPaymentService.IGGPaymentLimitStateListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException e, List<IGGPaymentLimitStateResult> result) {
                // A second error goes to the listener with -1 as the code; callers check the
                // exception before they look at the code.
                if (e.isOccurred()) {
                    listener.onFinished(e, -1);
                } else {
                    IGGPaymentPurchaseRestrictionProcessor.this.processorUserLimitationResponse(result, listener);
                }
            }
        });
    }

    /**
     * Starts from the None flag and ORs in the value of each reported limit that is active.
     * Results that are not limits, or that have other limitation types, leave the value unchanged.
     * Callers treat any positive result as blocked. The list must not be null, because it is
     * iterated directly.
     */
    private void processorUserLimitationResponse(List<IGGPaymentLimitStateResult> result,final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        /**
         * 只处理如下3种充值限额, 其余限制类型忽略
         * @see IGGPaymentPurchaseLimitation
         */
        int limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        Iterator<IGGPaymentLimitStateResult> iter = result.iterator();
        IGGPaymentLimitStateResult r;
        while(iter.hasNext()){
            r = iter.next();
            //判断是否限制,非限制状态不进行处理
            if(r.isLimit()){
                switch(r.getLimitation()){
                    case IGGPaymentPurchaseLimitationUser:
                        limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
                        break;
                    case IGGPaymentPurchaseLimitationDevice:
                        limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
                        break;
                    case IGGPaymentPurchaseLimitationRunOutOfQuota:
                        limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota.getValue();
                        break;
                    default:
                        break;
                }
            }
        }
        // Always reports no exception here; limits are carried in the value, not as an error.
        listener.onFinished(IGGException.noneException(), limitation);
    }

    /**
     * the callback listener of PurchaseRestrictionProcessor
     */
    public interface IGGPaymentPurchaseRestrictionProcessResultListener {
        /**
         * The callback api
         * @param e
         * @param resultCode
         */
        public void onFinished(IGGException e, int resultCode);
    }
}
