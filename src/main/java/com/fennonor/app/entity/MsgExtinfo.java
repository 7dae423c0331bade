/*
 * Bundles a vote's basic info, its items and what the current user has already voted for. The four
 * fields are set and read on their own, and nothing here checks that voted_item entries match the
 * items list.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：投票信息实体
 */
public class MsgExtinfo implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 7737279618889963134L;
	// 用户是否已经参与投票
	private String is_join;
	// 投票活动基本信息
	private VoteInfo info;
	// 投票详情
	private List<VoteItem> item;
	// 用户已投票的投票项列表
	private List<String> voted_item;

	/**
	 * Returns the stored list directly, so editing it alters this object, and it is null if never
	 * set.
	 */
	public List<String> getVoted_item() {
		return voted_item;
	}
	public void setVoted_item(List<String> voted_item) {
		this.voted_item = voted_item;
	}
	public List<VoteItem> getItem() {
		return item;
	}
	public void setItem(List<VoteItem> item) {
		this.item = item;
	}
	public VoteInfo getInfo() {
		return info;
	}
	public void setInfo(VoteInfo info) {
		this.info = info;
	}
	/**
	 * The join flag is a String, so callers compare its text, and an unset value reads back as
	 * null.
	 */
	public String getIs_join() {
		return is_join;
	}
	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}
}
