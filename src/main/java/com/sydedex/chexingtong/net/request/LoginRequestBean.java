/*
 * Carries the two login fields. Both stay null until set, and nothing here hashes or checks them.
 */
package com.sydedex.chexingtong.net.request;

/**
 * Login request: the password is already MD5 hashed by the caller.
 */
public class LoginRequestBean {
	private String loginName;
	private String password;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
