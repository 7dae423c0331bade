/*
 * Holds one message record whose trade, party, time and pricing values are all kept as text, plus
 * a list of coupon-use entries. No method parses, checks or combines these values, so any number,
 * flag or time has to be converted by the caller. Each getter returns its own field unchanged and
 * each setter overwrites only that field. No call order is needed, and any property that was never
 * set reads back as null.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：消息信息实体
 */
public class MessageDetailsResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 8478572616010491330L;
	// 备注
	private String content;
	// 创建时间
	private String creationtime;
	// 修改时间
	private String modifiedtime;
	// 是否支付
	private String need_pay;
	// 交易状态
	private String tstatus;
	// 购物小票信息
	private String receipt;
	// 商品名称
	private String name;
	// 交易备注
	private String tmemo;
	// 优惠券折扣
	private String coupon_amount;
	// 订单ID
	private String tid;
	// 订单号
	private String tnum;
	// 消息类型
	private String maintype;
	// 消息子类型
	private String subtype;
	// 会员卡ID
	private String membercardid;
	// 发送人信息id
	private String adminid;
	// 内容id
	private String tcid;
	// 商家id
	private String bid;
	// 顾客id
	private String cid;
	// 商品列表
	private String itemlist;
	// 操作费,步行街折扣
	private String charge_amount;
	// 折扣,步行街折扣
	private String saving_amount;
	// 折扣,步行街折扣
	private String discount;
	// 折扣金额,步行街折扣
	private String discount_amount;
	// 是否计算手续费,步行街折扣
	private String is_rate;
	// 手续费比率值,步行街折扣
	private String rate;
	// 手续费,步行街折扣
	private String rate_amount;
	// 计算后面实付款,步行街折扣
	private String amount;
	// 用户余额,步行街折扣
	private String user_balance;
	// 是否抵用券计算折扣,步行街折扣
	private String is_coupon;
	// 抵用券使用的详细记录,步行街折扣
	private List<TranscouponResp> transaction_coupon;
	
	/**
	 * The receipt is a single string, so any structure inside it is left to the caller to read.
	 */
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	/**
	 * Unlike transaction_coupon, the item list is held as one String rather than a List, and
	 * nothing here splits or parses it.
	 */
	public String getItemlist() {
		return itemlist;
	}
	public void setItemlist(String itemlist) {
		this.itemlist = itemlist;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * The coupon amount is text, so adding it to other amounts needs a numeric parse first, and a
	 * null or empty value must be handled before parsing.
	 */
	public String getCoupon_amount() {
		return coupon_amount;
	}
	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTnum() {
		return tnum;
	}
	public void setTnum(String tnum) {
		this.tnum = tnum;
	}
	/**
	 * Main type and subtype are independent strings, and nothing here checks that a subtype
	 * belongs to the main type set beside it.
	 */
	public String getMaintype() {
		return maintype;
	}
	public void setMaintype(String maintype) {
		this.maintype = maintype;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getMembercardid() {
		return membercardid;
	}
	public void setMembercardid(String membercardid) {
		this.membercardid = membercardid;
	}
	/**
	 * Amount is stored exactly as set. No method recomputes it from discount_amount, rate_amount
	 * or coupon_amount, so code that changes those fields must set this one as well or the values
	 * will disagree.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getTstatus() {
		return tstatus;
	}
	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getTmemo() {
		return tmemo;
	}
	public void setTmemo(String tmemo) {
		this.tmemo = tmemo;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	public String getAdminid() {
		return adminid;
	}
	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}
	/**
	 * This payment flag is a String, not a boolean, so callers compare its text, and an unset
	 * value is null rather than false.
	 */
	public String getNeed_pay() {
		return need_pay;
	}
	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}
	public String getCharge_amount() {
		return charge_amount;
	}
	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}
	public String getSaving_amount() {
		return saving_amount;
	}
	public void setSaving_amount(String saving_amount) {
		this.saving_amount = saving_amount;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDiscount_amount() {
		return discount_amount;
	}
	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}
	/**
	 * The rate flag and the rate value are separate strings, and rate_amount is not derived from
	 * them here.
	 */
	public String getIs_rate() {
		return is_rate;
	}
	public void setIs_rate(String is_rate) {
		this.is_rate = is_rate;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getRate_amount() {
		return rate_amount;
	}
	public void setRate_amount(String rate_amount) {
		this.rate_amount = rate_amount;
	}
	/**
	 * The balance is kept as text and is not reduced when amount changes.
	 */
	public String getUser_balance() {
		return user_balance;
	}
	public void setUser_balance(String user_balance) {
		this.user_balance = user_balance;
	}
	public String getIs_coupon() {
		return is_coupon;
	}
	public void setIs_coupon(String is_coupon) {
		this.is_coupon = is_coupon;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that edits it changes this object
	 * too. It is null until a list is set.
	 */
	public List<TranscouponResp> getTransaction_coupon() {
		return transaction_coupon;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through this getter.
	 */
	public void setTransaction_coupon(List<TranscouponResp> transaction_coupon) {
		this.transaction_coupon = transaction_coupon;
	}
}
