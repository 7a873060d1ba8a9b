/*
 * Adds two strings to the status block. The bean does no parsing, so comparing version with the
 * installed one is left to the caller.
 */
package com.sydedex.chexingtong.net.response;

/**
 * The current app version and where its file can be downloaded.
 */
public class VersionResponseBean extends CommonResponseBean {
	private String version;
	private String upload;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}
}
