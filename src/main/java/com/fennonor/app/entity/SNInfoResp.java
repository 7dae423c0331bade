/*
 * Describes one coupon serial number record, with its times, use count and IDs all kept as text.
 * The fields are set and read independently, with no check that the serial belongs to the coupon
 * or business given.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：SN号信息实体
 */
public class SNInfoResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 6787799792086409807L;
	// 创建时间
	private String creationtime;
	// 修改时间
	private String modifiedtime;
	// 已使用数量
	private String use_count;
	// SN号
	private String sn;
	// SN号ID
	private String biz_coupon_sn_id;
	// 商家ID
	private String bid;
	// 优惠券ID
	private String biz_coupon_id;

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	/**
	 * The use count is text, and nothing here increments it or compares it with a limit.
	 */
	public String getUse_count() {
		return use_count;
	}

	public void setUse_count(String use_count) {
		this.use_count = use_count;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * This ID and the coupon ID use the same names as the fields in TranscouponResp, so the two
	 * classes can be matched on those strings.
	 */
	public String getBiz_coupon_sn_id() {
		return biz_coupon_sn_id;
	}

	public void setBiz_coupon_sn_id(String biz_coupon_sn_id) {
		this.biz_coupon_sn_id = biz_coupon_sn_id;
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
}
