/*
 * Describes one points log entry, with its IDs, type, status and point value all kept as text.
 * Fields are set and read independently, and nothing here checks how cptypes, points and tcid
 * relate to one another.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * Each getter returns its field unchanged, and an unset field reads as null.
 */
public class PointConsumeListResp implements Serializable {
	private static final long serialVersionUID = -3512924436788763704L;
	/**
	 * These four IDs are plain strings with no format check.
	 */
	private String adminid;
	private String bid;
	private String cid;
	/**
	 * This entry's own record ID is kept apart from tcid, which the trailing comment ties to the
	 * trade record.
	 */
	private String clientpointsid;
	private String content;// 增加日志
	private String cptypes;// 增加积分的时候该字段值为1
	private String creationtime;// 增加日志创建时间
	private String membercardid;// 会员卡id
	private String memo;// 增加日志修改内容
	private String name;// 增加日志增加积分时才有，增加积分的员工姓名
	/**
	 * Points are text, so summing or sign tests need a parse, and null or empty values must be
	 * handled first.
	 */
	private String points;// 积分值
	/**
	 * Status and subtype are free strings, and no values are enforced here.
	 */
	private String status;
	private String subtype;
	private String tcid;// 如果增加积分成功就会返回添加的交易记录中的id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Only the value 1 is described for this type, and any other value passes through unchanged.
	 */
	public String getCptypes() {
		return cptypes;
	}

	public void setCptypes(String cptypes) {
		this.cptypes = cptypes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMembercardid() {
		return membercardid;
	}

	public void setMembercardid(String membercardid) {
		this.membercardid = membercardid;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getAdminid() {
		return adminid;
	}

	public void setAdminid(String adminid) {
		this.adminid = adminid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getClientpointsid() {
		return clientpointsid;
	}

	public void setClientpointsid(String clientpointsid) {
		this.clientpointsid = clientpointsid;
	}
}
