/*
 * Holds one order's number, time, total, notes and status, read-only through getters.
 */
package com.fennonor.app.entity;

/**
 * One order; status is a number from -3 to 2.
 */
public class OrderListResp {

	private String id;
	private String orderno;
	private String creationtime;
	private String totalprice;
	private String memo;
	private String advice;
	/**
	 * Unlike the other fields an int, so an absent status reads as 0 rather than null.
	 */
	private int status;
	public String getId() {
		return id;
	}
	public String getOrderno() {
		return orderno;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public String getMemo() {
		return memo;
	}
	public String getAdvice() {
		return advice;
	}
	public int getStatus() {
		return status;
	}
}
