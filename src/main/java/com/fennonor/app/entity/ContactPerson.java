/*
 * Holds a phone contact's name, mobile number and index letter, each plain text stored and
 * returned unchanged.
 */
package com.fennonor.app.entity;

/**
 * A phone contact; pinyin holds the index letter.
 */
public class ContactPerson {

	private String membername;
	private String mobile;
	/**
	 * Nothing here checks that it is a single letter; whoever sets it decides.
	 */
	private String pinyin;
	public String getMembername() {
		return membername;
	}
	public void setMembername(String membername) {
		this.membername = membername;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
