/*
 * Holds every sign-up field as a plain string, null until its setter runs. Nothing here checks
 * formats, lengths or required fields, so the caller alone decides what gets filled in.
 */
package com.sydedex.chexingtong.net.request;

/**
 * Register request. The optional fields stay null unless set; username has no setter, so it is
 * never sent.
 */
public class RegisterRequestBean {
	/**
	 * sim and imei identify the device being registered. LoginResponseBean carries fields with the
	 * same two names.
	 */
	private String sim;
	private String imei;
	private String loginName;
	/**
	 * Stored exactly as given; any hashing happens before the setter is called.
	 */
	private String password;
	private String username;
	private String sex;
	private String email;
	private String birthday;
	private String telephone;
	private String termNum;

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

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

	/**
	 * Always returns null, since nothing in this class assigns username.
	 */
	public String getUsername() {
		return username;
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

	public String getTermNum() {
		return termNum;
	}

	public void setTermNum(String termNum) {
		this.termNum = termNum;
	}
}
