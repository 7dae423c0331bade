/*
 * Carries one shop as the client receives it: contact and location fields, the shop's own card
 * (bizcard), its branches (branch) and the count of the user's cards there. Every scalar value,
 * coordinates and counts included, is kept as text, so callers parse what they need. The class has
 * plain accessors only and no logic of its own.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A shop and its card, held or not; cardnum is the number of the user's cards there, as text.
 */
public class CardStoreResp implements Serializable {

	/**
	 * Fixed stream id: serialized copies load across builds only while this value and a compatible
	 * field layout stay the same.
	 */
	private static final long serialVersionUID = 1232147064678614375L;
	private String name;
	private String bid;
	private String logourl;
	private String intro;
	private String website;
	private String tel;
	private String address;
	/**
	 * Latitude and longitude are text; parse both before using them as numbers.
	 */
	private String latitude;
	private String longitude;
	private String amounts;
	private String discounts;
	private String points;
	/**
	 * Text here, while TransactionBizInfoResp keeps the same count as an int; parse before
	 * comparing or adding, and expect null when it was never filled.
	 */
	private String cardnum;
	/**
	 * The shop's card, or null; serializing a shop with a non-null bizcard works only if
	 * CardStoreBizCardResp is Serializable too.
	 */
	private CardStoreBizCardResp bizcard;
	/**
	 * Declared as List, so any implementation may arrive; getBranch hands back this same list, not
	 * a copy, so changes made through it show here.
	 */
	private List<SubBranchListResp> branch;
	private String balance;
	private String bizno;
	private String cityid;
	private String creationtime;
	private String email;
	private String industryid;
	private String isforbidded;
	private String isrecommend;
	private String last_update;
	private String memo;
	private String provinceid;
	private String rank;
	private String rankname;
	private String recommendcode;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getLogourl() {
		return logourl;
	}
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAmounts() {
		return amounts;
	}
	public String getDiscounts() {
		return discounts;
	}
	public String getPoints() {
		return points;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public CardStoreBizCardResp getBizcard() {
		return bizcard;
	}
	public void setBizcard(CardStoreBizCardResp bizcard) {
		this.bizcard = bizcard;
	}
	public List<SubBranchListResp> getBranch() {
		return branch;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setBizno(String bizno) {
		this.bizno = bizno;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setIndustryid(String industryid) {
		this.industryid = industryid;
	}
	public void setIsforbidded(String isforbidded) {
		this.isforbidded = isforbidded;
	}
	public void setIsrecommend(String isrecommend) {
		this.isrecommend = isrecommend;
	}
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public void setRankname(String rankname) {
		this.rankname = rankname;
	}
	public void setRecommendcode(String recommendcode) {
		this.recommendcode = recommendcode;
	}
}
