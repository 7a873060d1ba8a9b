/*
 * Base of every reply bean here; subclasses add their own fields. The two status fields stay null
 * until set, so a missing code is null rather than "0".
 */
package com.sydedex.chexingtong.net.response;

import java.io.Serializable;

/**
 * The status block of every gate reply: code "0" is success, any other code carries the reason
 * in msg. Serializable, so a reply can travel in an Intent.
 */
public class CommonResponseBean implements Serializable {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
