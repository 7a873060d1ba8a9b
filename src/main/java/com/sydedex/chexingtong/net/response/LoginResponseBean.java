/*
 * Adds the device imei and sim to the status block. Both stay null unless set, for example when
 * the code is not "0".
 */
package com.sydedex.chexingtong.net.response;

/**
 * Kept in Constant.loginResponseBean after login; imei keys the later requests.
 */
public class LoginResponseBean extends CommonResponseBean {
	private String imei;
	private String sim;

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
}
