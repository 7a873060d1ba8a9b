/*
 * Holds the account plus the old and new password for a change-password request. The bean does no
 * hashing or comparison of its own, so the caller supplies both values ready to send.
 */
package com.sydedex.chexingtong.net.request;

/**
 * Both passwords are MD5 hashed by the caller.
 */
public class ModifyPasswordRequestBean {
	private String loginName;
	private String oldpassword;
	private String newpassword;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getOldpassword() {
		return oldpassword;
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
}
