/*
 * Holds the newest version's id, name, download path and change log as read-only text.
 */
package com.fennonor.app.entity;

/**
 * Latest app version; versionid is a number as text.
 */
public class VersionResp {

	/**
	 * Parse before comparing; as text, 10 sorts before 9.
	 */
	private String versionid;
	private String version;
	private String filepath;
	private String log;
	public String getVersionid() {
		return versionid;
	}
	public String getVersion() {
		return version;
	}
	public String getFilepath() {
		return filepath;
	}
	public String getLog() {
		return log;
	}
}
