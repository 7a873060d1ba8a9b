/*
 * Pairs one city with two lists of sites, road hot spots and business-area hot spots; it stores
 * only what its setters are given, and the lists stay null until set.
 */
package com.sydedex.chexingtong.parers;

import java.util.List;

/**
 * 一级热点(城市)
 */
public class HotCity {

	/**
	 * 城市
	 */
	private City key;
	/**
	 * 二级热点：省道
	 */
	private List<Site> hotRoads;
	/**
	 * 二级热点:商圈
	 */
	private List<Site> business;

	public City getKey() {
		return key;
	}

	public void setKey(City key) {
		this.key = key;
	}

	public List<Site> getHotRoads() {
		return hotRoads;
	}

	public void setHotRoads(List<Site> hotRoads) {
		this.hotRoads = hotRoads;
	}

	public List<Site> getBusiness() {
		return business;
	}

	public void setBusiness(List<Site> business) {
		this.business = business;
	}
}
