/*
 * Serializable, getter-only holder for a business's details as parsed; latitude and longitude stay
 * strings, so callers parse them before use.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Business nested in a member card.
 */
public class BusinessInfoResp implements Serializable {

	/**
	 * Changing the fields without changing this id can break reading copies serialized earlier.
	 */
	private static final long serialVersionUID = -3140943473400112088L;
	private String name;
	private String bid;
	private String logourl;
	private String rankname;
	private String intro;
	private String website;
	private String tel;
	private String address;
	/**
	 * Null when the field is absent from the data, so check before parsing.
	 */
	private String latitude;
	private String longitude;
	private String memo;
	public String getName() {
		return name;
	}
	public String getBid() {
		return bid;
	}
	public String getLogourl() {
		return logourl;
	}
	public String getRankname() {
		return rankname;
	}
	public String getIntro() {
		return intro;
	}
	public String getWebsite() {
		return website;
	}
	public String getTel() {
		return tel;
	}
	public String getAddress() {
		return address;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getMemo() {
		return memo;
	}
}
