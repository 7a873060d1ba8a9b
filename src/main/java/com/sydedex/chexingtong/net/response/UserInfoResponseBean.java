/*
 * Adds the full account profile to the status block, every field a string kept as sent.
 * tremNumber, sex, email, birthday and telephone share their names with UpdateUserInfoRequestBean,
 * so a profile can be copied field by field into an update.
 */
package com.sydedex.chexingtong.net.response;

/**
 * Account details. username is the user's name and userName the login name; tremNumber is the
 * plate (termNum on the wire).
 */
public class UserInfoResponseBean extends CommonResponseBean {
	private String username;
	/**
	 * password and userName have setters only; no getter exposes them.
	 */
	private String password;
	private String userName;
	private String imei;
	private String sim;
	private String tremNumber;
	private String sex;
	private String email;
	private String birthday;
	private String telephone;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getTremNumber() {
		return tremNumber;
	}

	public void setTremNumber(String tremNumber) {
		this.tremNumber = tremNumber;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
