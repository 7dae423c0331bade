/*
 * Groups one coupon entry: string identifiers and timestamps, a primitive int cardnum, and four
 * nested objects (SNInfoResp, CouponInfoResp, CardStoreBizCardResp and TransactionBizInfoResp),
 * all set and read through plain accessors. Getters return the nested objects themselves rather
 * than copies, so edits made through them change this entry. Equality is object identity only,
 * since equals is not overridden.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class DiscountCouponListResp implements Serializable {

	/**
	 * Fixed serialization version. Serializing also writes each non-null nested object, so all
	 * four nested types must be Serializable or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 4797718790470091242L;

	private String user_coupon_id;

	private SNInfoResp sninfo;

	private String bid;

	private String biz_coupon_sn_id;

	private String biz_coupon_id;

	private CouponInfoResp coupon_info;

	private CardStoreBizCardResp bizcard;

	private String modifiedtime;

	private String creationtime;

	/**
	 * Primitive int, so it defaults to 0 and cannot be null, unlike the String cardnum of
	 * MessageCouponDetailResp.
	 */
	private int cardnum;
	
	private TransactionBizInfoResp bizinfo;
	
	
	
	
	public TransactionBizInfoResp getBizinfo() {
		return bizinfo;
	}

	public void setBizinfo(TransactionBizInfoResp bizinfo) {
		this.bizinfo = bizinfo;
	}

	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}

	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}

	public int getCardnum() {
		return cardnum;
	}

	public void setCardnum(int cardnum) {
		this.cardnum = cardnum;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getBiz_coupon_sn_id() {
		return biz_coupon_sn_id;
	}

	public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
		this.biz_coupon_sn_id = biz_coupon_sn_id;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getUser_coupon_id() {
		return user_coupon_id;
	}

	public void setUser_coupon_id(String user_coupon_id) {
		this.user_coupon_id = user_coupon_id;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getBiz_coupon_id() {
		return biz_coupon_id;
	}

	public void setBiz_coupon_id(String biz_coupon_id) {
		this.biz_coupon_id = biz_coupon_id;
	}

	public SNInfoResp getSninfo() {
		return sninfo;
	}

	public void setSninfo(SNInfoResp sninfo) {
		this.sninfo = sninfo;
	}

	public CouponInfoResp getCoupon_info() {
		return coupon_info;
	}

	public void setCoupon_info(CouponInfoResp coupon_info) {
		this.coupon_info = coupon_info;
	}
}
