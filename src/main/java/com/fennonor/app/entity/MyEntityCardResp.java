/*
 * Maps one card to the "myentitycard" table through afinal's SQLite annotations, with offinecardid
 * as the key column rather than id. Every mapped field is a String, so times, counts and flags are
 * stored and returned as text. Apart from the extra id, isfav, cardtypes and updatetimes fields,
 * it has the same fields as OfflineCardResp, but no method converts between the two classes.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Objects of this class persist to the table named here.
 */
@Table(name = "myentitycard")
public class MyEntityCardResp implements Serializable {
	/**
	 * Marked Transient so the static constant is not mapped as a column.
	 */
	@Transient
	private static final long serialVersionUID = -506806595976564068L;

	/**
	 * This id is an ordinary column. It is not the table key, so two rows may share it.
	 */
	private String id;
	private String memo;
	private String creationtime;
	private String cardname;
	private String cardnum;
	/**
	 * The favourite flag is text, so callers compare its string value, and unset means null.
	 */
	private String isfav;
	private String expriationtime;
	/**
	 * The use count is text and has to be parsed before any arithmetic.
	 */
	private String usecount;
	private String cardtypes;
	private String frontimageurl;
	private String backimageurl;
	private String cid;
	/**
	 * The update marker is kept as text, and no method here changes it when other fields change.
	 */
	private String updatetimes;
	private String barcodeurl;
	/**
	 * The table key is a String, so it must be set before saving, and two objects with the same
	 * value address the same row.
	 */
	@Id(column = "offinecardid")
	private String offinecardid;

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getBackimageurl() {
		return backimageurl;
	}

	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}

	public String getOffinecardid() {
		return offinecardid;
	}

	public void setOffinecardid(String offinecardid) {
		this.offinecardid = offinecardid;
	}

	public String getUsecount() {
		return usecount;
	}

	public void setUsecount(String usecount) {
		this.usecount = usecount;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIsfav() {
		return isfav;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getExpriationtime() {
		return expriationtime;
	}

	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}

	public String getFrontimageurl() {
		return frontimageurl;
	}

	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}

	public String getUpdatetimes() {
		return updatetimes;
	}

	public void setUpdatetimes(String updatetimes) {
		this.updatetimes = updatetimes;
	}

	public String getBarcodeurl() {
		return barcodeurl;
	}

	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}

	public String getCardtypes() {
		return cardtypes;
	}

	public void setCardtypes(String cardtypes) {
		this.cardtypes = cardtypes;
	}
}
