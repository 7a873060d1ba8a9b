/*
 * Adds the registered account and password to the status block so the login screen can fill in
 * both fields. Every field travels with it when it is serialized.
 */
package com.sydedex.chexingtong.net.response;

/**
 * Carried back to the login screen in an Intent (Serializable through CommonResponseBean), with
 * the account and the plain password the user typed.
 */
public class RegisterResponseBean extends CommonResponseBean {
	private String password;
	private String userName;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
