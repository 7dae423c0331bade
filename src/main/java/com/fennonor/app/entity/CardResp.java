/*
 * Bundles one card's string fields, a primitive int cardnum and two nested objects, a CardInfoResp
 * and a BusinessInfoResp, behind plain getters and setters. The getters hand back the nested
 * objects themselves, so changing a returned CardInfoResp changes this instance too. No equals or
 * hashCode is defined, so two instances are equal only when they are the same object.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CardResp implements Serializable {

	/**
	 * Fixed serialization version. Serializing also writes the non-null cardinfo and businessinfo
	 * objects, so each of their types must be Serializable or writing fails with
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 4738525140609548248L;
	
	private String cid;
	private String cardid;
	private String expriationtime;
	private String cardname;
	/**
	 * Primitive, so it starts at 0 and can never hold null, though its accessors use Integer.
	 */
	private int cardnum;
	private String frontimageurl;
	private String backimageurl;
	private String barcodeurl;
	private String discounts;
	private String amounts;
	private String points;
	private String creationtime;
	private String bid;
	private String bizmemo;
	private String tcid;
	private String clientname;
	private CardInfoResp cardinfo;
	private BusinessInfoResp businessinfo;
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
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
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	/**
	 * Autoboxes the int, so the result is never null; an unset field yields 0.
	 */
	public Integer getCardnum() {
		return cardnum;
	}
	/**
	 * Unboxes into the int field, so passing null throws NullPointerException before anything is
	 * stored.
	 */
	public void setCardnum(Integer cardnum) {
		this.cardnum = cardnum;
	}
	public String getBarcodeurl() {
		return barcodeurl;
	}
	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}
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
	public CardInfoResp getCardinfo() {
		return cardinfo;
	}
	public void setCardinfo(CardInfoResp cardinfo) {
		this.cardinfo = cardinfo;
	}
	public BusinessInfoResp getBusinessinfo() {
		return businessinfo;
	}
	public void setBusinessinfo(BusinessInfoResp businessinfo) {
		this.businessinfo = businessinfo;
	}
	
	
}
