package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * The old form of a purchase restriction: anti-addiction on or off, and the quota a period may cost.
 */
public class IGGPaymentPurchaseRestriction implements Serializable {
    /**
     * Both fields are final and set only by the constructor, so an instance never changes once
     * made or serialized.
     */
    private final boolean antiAddictionEnable;
    private final double antiAddictionPeriodCostQuota;

    public IGGPaymentPurchaseRestriction(boolean antiAddictionEnable, double antiAddictionPeriodCostQuota) {
        this.antiAddictionEnable = antiAddictionEnable;
        this.antiAddictionPeriodCostQuota = antiAddictionPeriodCostQuota;
    }

    public boolean isAntiAddictionEnable() {
        return antiAddictionEnable;
    }

    public double getAntiAddictionPeriodCostQuota() {
        return antiAddictionPeriodCostQuota;
    }
}
