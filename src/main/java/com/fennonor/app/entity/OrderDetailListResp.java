/*
 * Holds one order line's title, price and amount as read-only text; no line total is computed
 * here.
 */
package com.fennonor.app.entity;

/**
 * One line of an order.
 */
public class OrderDetailListResp {

	private String title;
	private String price;
	private String amount;
	public String getTitle() {
		return title;
	}
	public String getPrice() {
		return price;
	}
	public String getAmount() {
		return amount;
	}
}
