/*
 * Holds one card's number, name, images, barcode, times and usage as strings. It carries no
 * persistence annotations and has no id, isfav, cardtypes or updatetimes field, so moving data to
 * or from MyEntityCardResp means copying fields one by one. Getters return fields unchanged, and
 * any field left unset reads as null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：离线会员卡返回实体
 */
public class OfflineCardResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 2299124320599138539L;
	// 备注
	private String memo;
	// 创建时间
	private String creationtime;
	// 卡编号
	private String offinecardid;
	// 顾客ID
	private String cid;
	// 卡号
	private String cardnum;
	// 使用信息
	private String usecount;
	// 过期时间
	private String expriationtime;
	// 卡正面图片链接
	private String frontimageurl;
	// 卡反面图片链接
	private String backimageurl;
	// 卡名称
	private String cardname;
	// 离线卡条形码链接
	private String barcodeurl;

	/**
	 * The usage info is text and is not parsed or counted here.
	 */
	public String getUsecount() {
		return usecount;
	}

	public void setUsecount(String usecount) {
		this.usecount = usecount;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	/**
	 * The card key is a String here, while MyBillResp holds the field with the same name as an
	 * int, so matching the two needs a conversion.
	 */
	public String getOffinecardid() {
		return offinecardid;
	}

	public void setOffinecardid(String offinecardid) {
		this.offinecardid = offinecardid;
	}

	/**
	 * The expiry time is stored as given, and no method compares it with the current time.
	 */
	public String getExpriationtime() {
		return expriationtime;
	}

	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	/**
	 * Only the barcode link is held here, not barcode data.
	 */
	public String getBarcodeurl() {
		return barcodeurl;
	}

	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
