/*
 * Holds a vote's id, members, option type and voter count as text; only the count can be changed.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Vote head; voted_users is a number as text.
 */
public class VoteInfo implements Serializable {

	private static final long serialVersionUID = -3732118415468680620L;
	private String id;
	private String joinmembers;
	private String option_type;
	/**
	 * Text count: to add one, parse it, increment it and write it back with setVoted_users, so 4
	 * becomes 5.
	 */
	private String voted_users;
	public String getId() {
		return id;
	}
	public String getJoinmembers() {
		return joinmembers;
	}
	public String getOption_type() {
		return option_type;
	}
	public String getVoted_users() {
		return voted_users;
	}
	public void setVoted_users(String voted_users) {
		this.voted_users = voted_users;
	}
}
