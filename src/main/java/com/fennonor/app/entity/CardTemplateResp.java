/*
 * Holds a card template's name and front image address, read back through getters only.
 */
package com.fennonor.app.entity;

/**
 * Card face template.
 */
public class CardTemplateResp {

	private String name;
	private String frontimageurl;
	public String getName() {
		return name;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
}
