/*
 * Pairs the coupon info and the business info from a scan result into one object. Both are nested
 * objects that are set and read independently.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：扫码得优惠券信息实体
 */
public class ScanCouponResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 913745056927425477L;
	// 优惠券信息
	private CouponInfoResp couponInfoResp;
	// 商家信息
	private TransactionBizInfoResp bizInfoResp;

	/**
	 * Returns the nested object itself, and it is null until set.
	 */
	public CouponInfoResp getCouponInfoResp() {
		return couponInfoResp;
	}

	public void setCouponInfoResp(CouponInfoResp couponInfoResp) {
		this.couponInfoResp = couponInfoResp;
	}

	/**
	 * Nothing here checks that this business matches the coupon above.
	 */
	public TransactionBizInfoResp getBizInfoResp() {
		return bizInfoResp;
	}

	public void setBizInfoResp(TransactionBizInfoResp bizInfoResp) {
		this.bizInfoResp = bizInfoResp;
	}
}
