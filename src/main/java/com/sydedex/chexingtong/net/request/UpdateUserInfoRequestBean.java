/*
 * Holds the editable profile fields, and any field left unset stays null. Nothing here validates
 * email, telephone or birthday formats.
 */
package com.sydedex.chexingtong.net.request;

/**
 * Fields sent by updateUserInfo. tremNumber is the plate, sent under the key termNum.
 */
public class UpdateUserInfoRequestBean {
	/**
	 * UserInfoResponseBean uses the same name, so a fetched plate can be copied straight across.
	 */
	private String tremNumber;
	private String sex;
	private String email;
	private String telephone;
	private String birthday;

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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
