/*
 * Holds eight text fields describing a card as mutable JavaBean properties, each getter returning
 * its field and each setter overwriting it without checks, so every field stays null until set.
 * Timestamps and the deletion flag are kept as raw strings and are never parsed here.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CardInfoResp implements Serializable {

	/**
	 * Fixed serialization version: keeping it lets streams written before compatible field changes
	 * still deserialize, while changing it makes them fail to read.
	 */
	private static final long serialVersionUID = 3764679127770331102L;
	private String cardname;
	private String cardid;
	private String frontimageurl;
	private String isdeleted;
	private String backimageurl;
	private String bid;
	private String modifiedtime;
	private String creationtime;
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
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
