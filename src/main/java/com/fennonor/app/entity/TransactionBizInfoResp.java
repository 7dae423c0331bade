/*
 * Carries the full record of one shop with every field readable, its nested card (bizcard) and the
 * user's card count. It has the shop fields of CardStoreResp apart from amounts, discounts, points
 * and branch, and keeps the count as an int, so arithmetic on it needs no parsing.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Full business record; cardnum is the number of the user's cards there.
 */
public class TransactionBizInfoResp implements Serializable {

	/**
	 * Fixed serialization id; changing it makes older serialized records unreadable.
	 */
	private static final long serialVersionUID = 3057468061777488505L;
	private String name;
	private String tel;
	private String address;
	private String rankname;
	private String bid;
	private String balance;
	private String bizno;
	private String cityid;
	private String creationtime;
	private String email;
	private String industryid;
	private String intro;
	private String isforbidded;
	private String isrecommend;
	private String last_update;
	private String latitude;
	private String logourl;
	private String longitude;
	private String memo;
	private String provinceid;
	private String rank;
	private String recommendcode;
	private String website;
	/**
	 * An int, so a missing count reads as 0, not null; setCardnum lets a caller change it in
	 * place.
	 */
	private int cardnum;
	/**
	 * Only bizcard and cardnum can be replaced; every other field is read-only here.
	 */
	private CardStoreBizCardResp bizcard;
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getAddress() {
		return address;
	}
	public String getRankname() {
		return rankname;
	}
	public String getBid() {
		return bid;
	}
	public String getBalance() {
		return balance;
	}
	public String getBizno() {
		return bizno;
	}
	public String getCityid() {
		return cityid;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getEmail() {
		return email;
	}
	public String getIndustryid() {
		return industryid;
	}
	public String getIntro() {
		return intro;
	}
	public String getIsforbidded() {
		return isforbidded;
	}
	public String getIsrecommend() {
		return isrecommend;
	}
	public String getLast_update() {
		return last_update;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLogourl() {
		return logourl;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getMemo() {
		return memo;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public String getRank() {
		return rank;
	}
	public String getRecommendcode() {
		return recommendcode;
	}
	public String getWebsite() {
		return website;
	}
	public int getCardnum() {
		return cardnum;
	}
	public void setCardnum(int cardnum) {
		this.cardnum = cardnum;
	}
	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}
	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}
}
