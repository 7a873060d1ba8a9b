/*
 * Holds an imei and a query time as strings for a track time-node request, using plain getters and
 * setters.
 */
package com.sydedex.chexingtong.net.request;

public class TrackTimeNodeRequest {
	private String imei;
	private String queryTime;
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getQueryTime() {
		return queryTime;
	}
	public void setQueryTime(String queryTime) {
		this.queryTime = queryTime;
	}
	
	
}
