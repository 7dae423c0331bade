/*
 * Holds a temporary card's shop id, card id and holder name as read-only text.
 */
package com.fennonor.app.entity;

/**
 * Holder of a temporary card.
 */
public class TransactionTempResp {

	private String bid;
	private String tcid;
	private String membername;
	public String getBid() {
		return bid;
	}
	public String getTcid() {
		return tcid;
	}
	public String getMembername() {
		return membername;
	}
}
