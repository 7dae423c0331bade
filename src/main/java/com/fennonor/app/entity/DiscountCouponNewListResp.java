/*
 * Carries one coupon with its shop details and the serial numbers the user holds for it.
 * Everything but sns is text, and only unuse and sns can be replaced by callers; the rest is
 * read-only here.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon with the user's serial numbers (sns).
 */
public class DiscountCouponNewListResp implements Serializable {

	/**
	 * Fixed serialization id; changing it makes older serialized coupons unreadable.
	 */
	private static final long serialVersionUID = -3640126119824020181L;
	private String name;
	private String title;
	private String amount;
	private String imageurl;
	private String isalliance;
	private String used;
	/**
	 * setUnuse changes only this text; sns is left as it was, so keeping the two in step is the
	 * caller's job.
	 */
	private String unuse;
	private String expire;
	private String contents;
	private String bid;
	private String cardid;
	private String cardnum;
	private String address;
	private String tel;
	/**
	 * A concrete ArrayList, itself Serializable; getSns returns this same list, so edits through
	 * it change the coupon.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> sns;
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getAmount() {
		return amount;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getIsalliance() {
		return isalliance;
	}
	public String getUsed() {
		return used;
	}
	public String getUnuse() {
		return unuse;
	}
	public void setUnuse(String unuse) {
		this.unuse = unuse;
	}
	public String getExpire() {
		return expire;
	}
	public String getContents() {
		return contents;
	}
	public String getBid() {
		return bid;
	}
	public String getCardid() {
		return cardid;
	}
	public String getCardnum() {
		return cardnum;
	}
	public String getAddress() {
		return address;
	}
	public String getTel() {
		return tel;
	}
	public ArrayList<DiscountCouponNewSnInfoResp> getSns() {
		return sns;
	}
	public void setSns(ArrayList<DiscountCouponNewSnInfoResp> sns) {
		this.sns = sns;
	}
}
