/*
 * Holds one pending transaction as read-only text.
 */
package com.fennonor.app.entity;

/**
 * A pending transaction; subtype "1" cash, "2" stored value, else points.
 */
public class TransactionDataResp {

	private String tnum;
	/**
	 * Check "1" and "2" as text; any other value, null included, falls to the points case.
	 */
	private String subtype;
	private String amount;
	private String points;
	private String tmemo;
	public String getTnum() {
		return tnum;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getAmount() {
		return amount;
	}
	public String getPoints() {
		return points;
	}
	public String getTmemo() {
		return tmemo;
	}
}
