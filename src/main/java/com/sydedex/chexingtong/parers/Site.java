/*
 * A name and id pair with no equals or hashCode, so list lookups compare references.
 */
package com.sydedex.chexingtong.parers;

import java.io.Serializable;

/**
 * 二级热点(省道、商圈)：名称与编号。Serializable, as it travels in an Intent.
 */
public class Site implements Serializable {
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
