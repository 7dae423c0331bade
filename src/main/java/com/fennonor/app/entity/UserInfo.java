/*
 * Holds a user's login name, real name and mobile number as read-only text.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * User nested in feedback and appointments.
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed id, so serialized feedback entries that nest a user stay loadable while it is
	 * unchanged.
	 */
	private static final long serialVersionUID = -4374490816726426636L;
	private String loginname;
	private String realname;
	private String mobile;
	public String getLoginname() {
		return loginname;
	}
	public String getRealname() {
		return realname;
	}
	public String getMobile() {
		return mobile;
	}
}
