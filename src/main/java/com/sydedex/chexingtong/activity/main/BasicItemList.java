/*
 * Plain holder of an id and a display name, both null until set, with no logic of its own.
 */
package com.sydedex.chexingtong.activity.main;

/**
 * One entry of a picker list: the id sent to the server and the name shown.
 */
public class BasicItemList {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
