/*
 * Describes one product in an order, with its name, content, image link and two prices held as
 * float. No method compares the prices or derives a saving from them.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * 类描述：订单详情实体
 */
public class OrderDetailResp implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 7633125494317402862L;
	// 名称
	private String name;
	// 内容
	private String content;
	// 商品原价
	private float original_price;
	// 会员价
	private float member_price;
	// 商品图片URL
	private String imageurl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A float cannot hold most decimal fractions exactly, for example 0.1f is about 0.100000001,
	 * so round prices when showing or comparing them.
	 */
	public float getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(float original_price) {
		this.original_price = original_price;
	}

	/**
	 * The member price is not checked against the original price, so it may be higher, lower or
	 * equal.
	 */
	public float getMember_price() {
		return member_price;
	}

	public void setMember_price(float member_price) {
		this.member_price = member_price;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
