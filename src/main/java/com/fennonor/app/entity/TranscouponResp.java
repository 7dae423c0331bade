/*
 * Describes one coupon used in a trade, with its title, trade coupon ID, serial ID, serial text
 * and business coupon ID. It appears as the element type of the coupon list in MessageDetailsResp,
 * and its fields are set and read independently.
 */
package com.fennonor.app.entity;

/**
 * 类描述：优惠券返回实体
 */
public class TranscouponResp {
	// 序列化ID
	private static final long serialVersionUID = 5864759431796476877L;
	// 优惠券名称
	private String title;
	// 交易记录ID
	private String t_coupon_id;
	// SN码
	private String biz_coupon_sn_id;
	// SN号
	private String sn;
	// 商家优惠券ID
	private String biz_coupon_id;

	public String getT_coupon_id() {
		return t_coupon_id;
	}

	public void setT_coupon_id(String t_coupon_id) {
		this.t_coupon_id = t_coupon_id;
	}

	/**
	 * The serial ID and the serial text in sn are separate fields, and nothing here checks that
	 * they agree.
	 */
	public String getBiz_coupon_sn_id() {
		return biz_coupon_sn_id;
	}

	public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
		this.biz_coupon_sn_id = biz_coupon_sn_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * This is the business's coupon ID, which is not the same field as t_coupon_id.
	 */
	public String getBiz_coupon_id() {
		return biz_coupon_id;
	}

	public void setBiz_coupon_id(String biz_coupon_id) {
		this.biz_coupon_id = biz_coupon_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
