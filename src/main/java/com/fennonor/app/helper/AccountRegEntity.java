/*
 * Plain mutable holder for five strings, each with a matching getter and setter that store and
 * return the value unchanged; nothing here validates the values or checks that Psw and Psw2 agree.
 */
package com.fennonor.app.helper;

public class AccountRegEntity {
	/**
	 * The fields are package-private, so other classes in this package can read or write them
	 * without going through the accessors.
	 */
	String Mobile;
	String Adminname;
	String Psw;
	String Psw2;
	String SMS;

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getAdminname() {
		return Adminname;
	}

	public void setAdminname(String adminname) {
		Adminname = adminname;
	}

	public String getPsw() {
		return Psw;
	}

	public void setPsw(String psw) {
		Psw = psw;
	}

	public String getPsw2() {
		return Psw2;
	}

	public void setPsw2(String psw2) {
		Psw2 = psw2;
	}

	public String getSMS() {
		return SMS;
	}

	public void setSMS(String sMS) {
		SMS = sMS;
	}
}
