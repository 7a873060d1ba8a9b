/*
 * Top of a parsed traffic reply: the header fields type, status and timestamp, the city data in
 * Public, and a list of hot cities. Only the two nested parts can be read back; the header fields
 * surface only through toString.
 */
package com.sydedex.chexingtong.parers;

import java.util.List;

/**
 * 交通信息解析结果：城市列表与热点城市
 */
public class TrafficInfo {
	private String type;
	private int status;
	private String timestamp;
	private Public publicCitys;
	private List<HotCity> hotList;

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Public getPublicCitys() {
		return publicCitys;
	}

	public void setPublicCitys(Public publicCitys) {
		this.publicCitys = publicCitys;
	}

	public List<HotCity> getHotList() {
		return hotList;
	}

	public void setHotList(List<HotCity> hotList) {
		this.hotList = hotList;
	}

	/**
	 * Used in the log: the header values and how many cities and hot cities were parsed.
	 */
	@Override
	public String toString() {
		// Either part may be null and then counts as 0, so toString works on a partly filled
		// object.
		int cityCount = 0;
		if (publicCitys != null && publicCitys.getCityList() != null) {
			cityCount = publicCitys.getCityList().size();
		}
		int hotCount = hotList == null ? 0 : hotList.size();
		// For 30 cities and 5 hot cities the text ends with "citys=30, hotList=5]".
		return "TrafficInfo [type=" + type + ", status=" + status
				+ ", timestamp=" + timestamp + ", citys=" + cityCount
				+ ", hotList=" + hotCount + "]";
	}
}
