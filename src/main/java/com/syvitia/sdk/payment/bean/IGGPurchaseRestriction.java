package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * A minor's purchase limits: the most a single purchase and a month may cost (0 unlimited, -1 closed), and the tips
 * to show.
 */
public class IGGPurchaseRestriction implements Serializable {
    private double single;
    private double monthly;
    private String tips;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
