/*
 * Carries one consume record, every value as text, with accessors only.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One consume record; creationtime is Unix seconds, tstatus "100" means cancelled.
 */
public class ConsumeListResp implements Serializable {

	/**
	 * Fixed serialization id; keep it while fields change compatibly so older serialized records
	 * still load.
	 */
	private static final long serialVersionUID = -2881240960942527831L;
	private String tid;
	private String tnum;
	private String content;
	/**
	 * Seconds as text; after parsing, multiply by 1000 for a millisecond API such as
	 * java.util.Date.
	 */
	private String creationtime;
	/**
	 * Compare the text itself, e.g. "100".equals(tstatus), which is also false when the status is
	 * null.
	 */
	private String tstatus;
	private String maintype;
	private String name;
	private String amount;
	private String itemlist;
	private String receipt;
	private String tmemo;
	public String getTid() {
		return tid;
	}
	public String getTnum() {
		return tnum;
	}
	public void setTnum(String tnum) {
		this.tnum = tnum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getMaintype() {
		return maintype;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getItemlist() {
		return itemlist;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public void setTmemo(String tmemo) {
		this.tmemo = tmemo;
	}
}
