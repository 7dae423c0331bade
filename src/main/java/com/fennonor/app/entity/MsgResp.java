/*
 * Holds one promotion message's fields, all text and read-only through getters.
 */
package com.fennonor.app.entity;

/**
 * A promotion message as bizmessage/getmsginfo sends it under "Msg".
 */
public class MsgResp {

	private String bid;
	private String imageurl;
	private String content;
	private String title;
	/**
	 * creationtime and sendtime are kept as separate text fields, so the time a screen shows
	 * depends on which one it reads.
	 */
	private String creationtime;
	private String outlink;
	private String istime;
	private String sendtime;
	public String getBid() {
		return bid;
	}
	public String getImageurl() {
		return imageurl;
	}
	public String getContent() {
		return content;
	}
	public String getTitle() {
		return title;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getOutlink() {
		return outlink;
	}
	public String getIstime() {
		return istime;
	}
	public String getSendtime() {
		return sendtime;
	}
}
