/*
 * Holds one coupon serial number with its validity dates and use status, all read-only text.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One coupon serial number; dates are yyyy-MM-dd, status "0" unused, "1" used.
 */
public class DiscountCouponNewSnInfoResp implements Serializable {

	private static final long serialVersionUID = 919765573471587493L;
	private String sn;
	/**
	 * Zero-padded yyyy-MM-dd text sorts in date order as plain strings, so ranges can be checked
	 * without parsing.
	 */
	private String start_date;
	private String end_date;
	private String status;
	public String getSn() {
		return sn;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getStatus() {
		return status;
	}
}
