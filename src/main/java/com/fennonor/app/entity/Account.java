/*
 * Data holder for the logged-in user with one String per JSON field. Gson maps fields by name, so
 * a renamed field is no longer filled. access_token, loginname, cid and mobile have getters only,
 * so only parsing fills them.
 */
package com.fennonor.app.entity;

/**
 * Logged-in user as the server sends it under "user"/"userinfo"; kept in prefs as Gson JSON.
 */
public class Account {

	private String access_token;
	private String loginname;
	private String cid;
	private String mobile;
	private String realname;
	private String email;
	private String identityid;
	private String address;
	private String gender;
	private String birthday;
	private String iconurl;
	private String paypsw;
	/**
	 * Kept as the raw string; nothing here reads its value.
	 */
	private String ispaypswopen;
	public String getAccess_token() {
		return access_token;
	}
	public String getLoginname() {
		return loginname;
	}
	public String getCid() {
		return cid;
	}
	public String getMobile() {
		return mobile;
	}
	public String getRealname() {
		return realname;
	}
	/**
	 * Setters start at realname; the fields above it can only be read.
	 */
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getIdentityid() {
		return identityid;
	}
	public void setIdentityid(String identityid) {
		this.identityid = identityid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getPaypsw() {
		return paypsw;
	}
	public void setPaypsw(String paypsw) {
		this.paypsw = paypsw;
	}
	public String getIspaypswopen() {
		return ispaypswopen;
	}
	public void setIspaypswopen(String ispaypswopen) {
		this.ispaypswopen = ispaypswopen;
	}
}
