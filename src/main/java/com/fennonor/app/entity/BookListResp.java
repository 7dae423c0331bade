/*
 * Serializable holder for one appointment as parsed, with a nested UserInfo; the times stay
 * strings, and callers convert them.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One appointment; booktime and creationtime are Unix seconds.
 */
public class BookListResp implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 2028566040069823067L;
	private String aid;
	private String booktime;
	private String content;
	private String creationtime;
	private String status;
	/**
	 * UserInfo must also be Serializable, or serializing this object fails.
	 */
	private UserInfo userinfo;
	public String getAid() {
		return aid;
	}
	public String getBooktime() {
		return booktime;
	}
	public String getContent() {
		return content;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public String getStatus() {
		return status;
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
}
