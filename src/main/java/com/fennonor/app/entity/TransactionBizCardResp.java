/*
 * Describes one business card template, with its name, ID, images, owner, deletion flag and times
 * all kept as text. Fields are set and read independently, and a deleted flag does not stop any
 * getter from returning data.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：商家实体卡列表实体
 */
public class TransactionBizCardResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 4303958383895994216L;
	// 卡名称
	private String cardname;
	// 卡编号
	private String cardid;
	// 卡正面图片链接
	private String frontimageurl;
	// 是否删除 0 未删除 1 已删除
	private String isdeleted;
	// 卡反面图片链接
	private String backimageurl;
	// 商家ID
	private String bid;
	// 修改时间
	private String modifiedtime;
	// 创建时间
	private String creationtime;

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	/**
	 * The card ID is a plain string, with no format or uniqueness check here.
	 */
	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getFrontimageurl() {
		return frontimageurl;
	}

	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}

	/**
	 * The flag stays a string, so compare it with "0" or "1" as text. A null from an unset field
	 * counts as neither.
	 */
	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getBackimageurl() {
		return backimageurl;
	}

	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * Times are kept as given, and the modified time is not updated when a setter runs.
	 */
	public String getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
}
