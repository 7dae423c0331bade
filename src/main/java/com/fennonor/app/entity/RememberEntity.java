/*
 * Holds a login name and a password as plain strings, set and read independently with no checking.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：记住密码类
 */
public class RememberEntity implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 7681383904944878138L;
	// 用户名
	private String admin;
	// 密码
	private String psw;

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
