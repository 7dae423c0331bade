/*
 * Holder for profile changes. Only fields given a value through their setters are sent, since the
 * rest stay null.
 */
package com.fennonor.app.entity;

/**
 * Profile fields sent by Gson as the "userinfo" form value of user/update; null fields are left out.
 */
public class AccountUpdateRequest {

	/**
	 * username and mobile can be set but not read back here; Gson reads the fields directly, not
	 * through getters.
	 */
	private String username;
	private String realname;
	private String mobile;
	private String email;
	private String identityid;
	private String address;
	private String birthday;
	private String gender;
	public void setUsername(String username) {
		this.username = username;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
}
