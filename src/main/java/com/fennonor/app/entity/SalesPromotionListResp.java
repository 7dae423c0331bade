/*
 * Carries one promotion as text fields plus a nested MsgExtinfo object, with setters for most
 * fields so a caller can build or adjust one.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One promotion; msg_type is "msg", "vote" or "events".
 */
public class SalesPromotionListResp implements Serializable {

	/**
	 * Fixed serialization id; serializing a promotion with a non-null msg_extinfo also needs
	 * MsgExtinfo to be Serializable.
	 */
	private static final long serialVersionUID = -2298802710971225154L;
	private String tid;
	private String bid;
	private String title;
	private String content;
	private String imageurl;
	private String creationtime;
	/**
	 * No setter, so the type stays as received; compare it as text, e.g. "vote".equals(msg_type),
	 * which is false on null.
	 */
	private String msg_type;
	private MsgExtinfo msg_extinfo;
	private String outlink;
	private String istime;
	private String sendtime;
	public String getTid() {
		return tid;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public MsgExtinfo getMsg_extinfo() {
		return msg_extinfo;
	}
	public void setMsg_extinfo(MsgExtinfo msg_extinfo) {
		this.msg_extinfo = msg_extinfo;
	}
	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
	public void setIstime(String istime) {
		this.istime = istime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
