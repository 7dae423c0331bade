/*
 * Maps one bill row to the "mybill" table through afinal's SQLite annotations, with billid as the
 * key column. The numeric fields use int and double rather than strings.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Objects of this class are stored in and read from the table named here.
 */
@Table(name = "mybill")
public class MyBillResp implements Serializable {
	/**
	 * The Transient mark keeps this static constant out of the mapped columns.
	 */
	@Transient
	private static final long serialVersionUID = 1611701692645082825L;

	/**
	 * As an int key, billid holds 0 until it is set.
	 */
	@Id(column = "billid")
	private int billid;
	private String content;
	private int cid;
	private String creationtime;

	/**
	 * This has the same name as the key of MyEntityCardResp, but it is held here as an int, not a
	 * String.
	 */
	private int offinecardid;
	/**
	 * A double cannot hold most decimal fractions exactly, so round the amount when showing or
	 * comparing it.
	 */
	private double amount;
	public int getBillid() {
		return billid;
	}

	public void setBillid(int billid) {
		this.billid = billid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public int getOffinecardid() {
		return offinecardid;
	}

	public void setOffinecardid(int offinecardid) {
		this.offinecardid = offinecardid;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
