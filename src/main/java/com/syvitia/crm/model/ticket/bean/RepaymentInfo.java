/*
 * Holds a repayment result: an unpaid amount as a float and the PayItem lists per platform in a
 * Repayment.
 */
package com.syvitia.crm.model.ticket.bean;

/**
 * 补单信息
 * 
 */
public class RepaymentInfo {

	/** 补单情况:当前没有记录 */
	public final static int RECORD_NOT_EXIST = 0;
	/** 补单情况:补单已经完成 */
	public final static int REPAYMENT_COMPLETED = 3;
	/** 补单情况:补单请求已被取消 */
	public final static int REPAYMENT_CANCELED = 5;

	/**
	 * A float, so amounts carry binary rounding; no field here holds the status constants above.
	 */
	private float unpay;
	private Repayment paylist;

	public float getUnpay() {
		return unpay;
	}

	public void setUnpay(float unpay) {
		this.unpay = unpay;
	}

	public Repayment getPaylist() {
		return paylist;
	}

	public void setPaylist(Repayment paylist) {
		this.paylist = paylist;
	}
}
