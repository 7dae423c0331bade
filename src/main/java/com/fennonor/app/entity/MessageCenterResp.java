/*
 * Holds one message-center entry's title, time, read flag and type as read-only text.
 */
package com.fennonor.app.entity;

/**
 * One message-center entry; creationtime is Unix seconds, isread "0" means unread.
 */
public class MessageCenterResp {

	private String title;
	private String creationtime;
	/**
	 * Test with "0".equals(isread), which is false on null, so a missing flag never reads as
	 * unread.
	 */
	private String isread;
	private String maintype;
	public String getTitle() {
		return title;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getIsread() {
		return isread;
	}
	public String getMaintype() {
		return maintype;
	}
}
