/*
 * Holds sixteen string properties for one coupon with plain getters and setters and no validation,
 * so every value stays null until set. Values such as start_date, end_date, nums and use_nums are
 * stored as text and are never parsed or compared here, so their format and ordering are up to the
 * caller.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CouponInfoResp implements Serializable {

	/**
	 * Fixed serialization version: keeping it lets streams written before compatible field changes
	 * still deserialize, while changing it makes them fail to read.
	 */
	private static final long serialVersionUID = 6725866105899762954L;

	private String bid;
	/**
	 * The underscored field names carry into the accessor names, so JavaBeans introspection
	 * reports properties such as end_date and shop_name rather than camel-case names.
	 */
	private String end_date;
	private String start_date;
	private String title;
	private String contents;
	private String use_nums;
	private String amount;
	private String shop_name;
	/**
	 * Set independently of use_nums; the class keeps no relation between the two values.
	 */
	private String nums;
	private String expire;
	private String isdeleted;
	private String modifiedtime;
	private String biz_coupon_id;
	private String creationtime;
	private String imageurl;
	/**
	 * Flag kept as text, like isdeleted, so any string is accepted and callers must agree on which
	 * values it takes.
	 */
	private String isalliance;
	
	public String getIsalliance() {
		return isalliance;
	}
	public void setIsalliance(String isalliance) {
		this.isalliance = isalliance;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getUse_nums() {
		return use_nums;
	}
	public void setUse_nums(String use_nums) {
		this.use_nums = use_nums;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getBiz_coupon_id() {
		return biz_coupon_id;
	}
	public void setBiz_coupon_id(String biz_coupon_id) {
		this.biz_coupon_id = biz_coupon_id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	
}
