/*
 * Read-only holder for two switch values, filled only by deserialization since it has no setters.
 */
package com.fennonor.app.entity;

/**
 * Per-business switches: "1" turns the feature on.
 */
public class BizSwitchResp {

	private String p2p;
	private String production;
	public String getP2p() {
		return p2p;
	}
	public String getProduction() {
		return production;
	}
}
