/*
 * Holds the parsed service data. Only the city list can be read back; version and interval have
 * setters alone.
 */
package com.sydedex.chexingtong.parers;

import java.util.List;

/**
 * 服务数据集：版本、城市列表、自动更新时间
 */
public class Public {
	private String ver;
	private List<City> cityList;
	private int interval;

	public void setVer(String ver) {
		this.ver = ver;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
