/*
 * Pairs a business ID and its coupon count with that business's info object. All three values are
 * set and read independently.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：优惠券列表返回实体
 */
public class MyDiscountCouponBizListResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = -5859007997961950794L;
	// 商家ID
	private String bid;
	// 优惠券总数量
	private String total_coupon;
	// 商家信息
	private TransactionBizInfoResp bizinfo;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * The total is text, so comparing or summing it needs a parse, and a null value must be
	 * handled first.
	 */
	public String getTotal_coupon() {
		return total_coupon;
	}

	public void setTotal_coupon(String total_coupon) {
		this.total_coupon = total_coupon;
	}

	/**
	 * Returns the nested object itself, and it may be null if never set.
	 */
	public TransactionBizInfoResp getBizinfo() {
		return bizinfo;
	}

	public void setBizinfo(TransactionBizInfoResp bizinfo) {
		this.bizinfo = bizinfo;
	}
}
