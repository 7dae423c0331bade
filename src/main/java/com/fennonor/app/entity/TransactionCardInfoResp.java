/*
 * Describes one card-holder trade record that joins the customer, card, business and trade data.
 * Discounts, amounts, points and times are all stored as text, and no method computes one from
 * another. Each getter returns its own field unchanged, and any field left unset reads as null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：交易实体卡实体
 */
public class TransactionCardInfoResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 7078231160014935020L;
	// 交易ID
	private String tcid;
	// 交易对象ID
	private String cid;
	// 交易对象名称
	private String clientname;
	// 卡号
	private String cardnum;
	// 条形码信息
	private String barcodeurl;
	// 折扣信息
	private String discounts;
	// 金额信息
	private String amounts;
	// 过期时间
	private String expriationtime;
	// 积分信息
	private String points;
	// 交易创建时间
	private String creationtime;
	// 商家ID
	private String bid;
	// 交易备注
	private String bizmemo;
	// 卡名称
	private String cardname;
	// 卡ID
	private String cardid;
	// 卡正面图
	private String frontimageurl;
	// 卡反面图URL
	private String backimageurl;

	/**
	 * The card ID is kept apart from the card number in cardnum, and the two are not checked
	 * against each other.
	 */
	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * The client name is stored beside cid, and nothing keeps the two consistent.
	 */
	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = clientname;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getBarcodeurl() {
		return barcodeurl;
	}

	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}

	/**
	 * Discounts and amounts are separate strings, so any total has to be parsed and worked out by
	 * the caller.
	 */
	public String getDiscounts() {
		return discounts;
	}

	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getExpriationtime() {
		return expriationtime;
	}

	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}

	/**
	 * Points are text, so a parse is needed before any arithmetic.
	 */
	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * The business memo is free text, passed through unchanged.
	 */
	public String getBizmemo() {
		return bizmemo;
	}

	public void setBizmemo(String bizmemo) {
		this.bizmemo = bizmemo;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getFrontimageurl() {
		return frontimageurl;
	}

	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}

	public String getBackimageurl() {
		return backimageurl;
	}

	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
}
