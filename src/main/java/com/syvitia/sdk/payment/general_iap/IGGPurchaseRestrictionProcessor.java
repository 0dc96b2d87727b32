/*
 * Decides whether one game item may be bought under a restriction with single and monthly USD
 * caps, and reports an IGGPayResultCode. process first settles the cases it can answer locally
 * from the caps. Only otherwise does it ask the payment service for the user's limit state,
 * retrying once on the accelerated route if the normal route fails. A reply maps to one code:
 * success (1) when no limit applies, or the user, device or quota code. Local answers and mapped
 * replies all arrive with a none exception, so the code alone carries the verdict.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.IGGPaymentService;

public class IGGPurchaseRestrictionProcessor {

    private String gameId;
    private String iggId;
    private IGGGameItem currentItem;
    private IGGPurchaseRestriction restriction;

    public IGGPurchaseRestrictionProcessor(String gameId, String iggId, IGGGameItem currentItem, IGGPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.currentItem = currentItem;
        this.restriction = restriction;
    }

    public void process(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        // A single cap of 0 means no cap. Otherwise an item priced above the cap is refused at
        // once as out of quota (-7); for example, a cap of 5.0 against a price of 9.99 USD is
        // refused.
        double single = this.restriction.getSingle();
        double monthly = this.restriction.getMonthly();

        if (0D != single && single < currentItem.getPurchase().getUSDPrice()) {
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfQuota);
            return;
        }

        // A monthly value of -1 refuses every purchase as out of quota, and 0 allows it without
        // asking the server; only other values need the remote check.
        if (-1D == monthly) {
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfQuota);
            return;
        }

        if (0D == monthly) {
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentPurchaseSuccess);
            return;
        }

        IGGPaymentService paymentService = new IGGPaymentService();
        // The whole restriction and the item id go to the service, and false selects the normal
        // route.
        paymentService.requestLimitState(iggId, gameId, currentItem.getId(), this.restriction, false, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException e, IGGPaymentLimitStateResult result) {
                if (e.isOccurred()) {
                    IGGPurchaseRestrictionProcessor.this.queryUserLimitationWithAcceleratedRoute(listener);
                } else {
                    IGGPurchaseRestrictionProcessor.this.processorUserLimitationResponse(result, listener);
                }
            }
        });

    }

    /**
     * Sends the same query with the accelerated flag set. A second failure reports the exception
     * together with IGGPaymentErrorRestrictionCheckingFailed (-5).
     */
    private void queryUserLimitationWithAcceleratedRoute(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        IGGPaymentService paymentService = new IGGPaymentService();
        paymentService.requestLimitState(iggId, gameId, currentItem.getId(), this.restriction, true, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException e, IGGPaymentLimitStateResult result) {
                if (e.isOccurred()) {
                    listener.onFinished(e, IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                } else {
                    IGGPurchaseRestrictionProcessor.this.processorUserLimitationResponse(result, listener);
                }
            }
        });
    }

    /**
     * Starts at 1, which equals IGGPaymentPurchaseSuccess, so a reply that is not a limit, or is a
     * limit of another type, allows the purchase. A user, device or quota limit maps to -6, -8 or
     * -7.
     */
    private void processorUserLimitationResponse(IGGPaymentLimitStateResult r, final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        int limitation = 1;

        if (r.isLimit()) {
            switch (r.getLimitation()) {
                case IGGPaymentPurchaseLimitationUser:
                    limitation = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForUser;
                    break;
                case IGGPaymentPurchaseLimitationDevice:
                    limitation = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForDevice;
                    break;
                case IGGPaymentPurchaseLimitationRunOutOfQuota:
                    limitation = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfQuota;
                    break;
                default:
                    break;
            }
        }
        listener.onFinished(IGGException.noneException(), limitation);
    }

    /**
     * the callback listener of PurchaseRestrictionProcessor
     */
    public interface IGGPaymentPurchaseRestrictionProcessResultListener {
        /**
         * The callback api
         *
         * @param e
         * @param resultCode
         */
        public void onFinished(IGGException e, int resultCode);
    }
}
