/*
 * Holds one feedback entry, its contact and time, the shop's reply and the writer as a nested
 * UserInfo, all read-only through getters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One feedback with the shop's reply; creationtime is Unix seconds.
 */
public class FeedbackResp implements Serializable {

	private static final long serialVersionUID = 2138549491138843699L;
	private String id;
	private String content;
	private String contact;
	private String creationtime;
	private String replycontent;
	/**
	 * UserInfo is Serializable as well, so serializing a feedback carries its writer along.
	 */
	private UserInfo userinfo;
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getContact() {
		return contact;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getReplycontent() {
		return replycontent;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
}
