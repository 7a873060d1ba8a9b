/*
 * A name and code pair with no equals or hashCode, so two City objects with the same code compare
 * as unequal.
 */
package com.sydedex.chexingtong.parers;

import java.io.Serializable;

/**
 * 城市：名称与行政区划代码(adcode)。Serializable, as it travels in Intents and broadcasts.
 */
public class City implements Serializable {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
