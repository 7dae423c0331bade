/*
 * Groups a CouponInfoResp with a CardStoreBizCardResp, an SNInfoResp, a TransactionBizInfoResp and
 * a text cardnum, all through plain accessors with no validation.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class MessageCouponDetailResp implements Serializable  {

	private static final long serialVersionUID = -583555911084406090L;
	
	
	private CardStoreBizCardResp bizcard;
	private SNInfoResp sn_info;
	private CouponInfoResp info;
	private TransactionBizInfoResp bizinfo;
	/**
	 * Text here, while DiscountCouponListResp keeps the same-named value as an int, so copying
	 * between the two needs a conversion.
	 */
	private String cardnum;
	
	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}
	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}
	public SNInfoResp getSn_info() {
		return sn_info;
	}
	public void setSn_info(SNInfoResp sn_info) {
		this.sn_info = sn_info;
	}
	public CouponInfoResp getInfo() {
		return info;
	}
	public void setInfo(CouponInfoResp info) {
		this.info = info;
	}
	public TransactionBizInfoResp getBizinfo() {
		return bizinfo;
	}
	public void setBizinfo(TransactionBizInfoResp bizinfo) {
		this.bizinfo = bizinfo;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	
	
}
