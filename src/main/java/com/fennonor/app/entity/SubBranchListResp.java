/*
 * Holds one branch's name, phone, address and coordinates as read-only text.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * A branch of a shop.
 */
public class SubBranchListResp implements Serializable {

	private static final long serialVersionUID = -4005889786185288252L;
	private String name;
	private String tel;
	private String addr;
	/**
	 * Coordinates are text; parse both before using them as numbers.
	 */
	private String latitude;
	private String longitude;
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getAddr() {
		return addr;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
