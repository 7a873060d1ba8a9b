/*
 * Wraps the list of track dates. The list stays null until set, so callers must check for null
 * before iterating.
 */
package com.sydedex.chexingtong.net.response;

import java.util.ArrayList;

/**
 * Dates (yyyy-MM-dd) on which the vehicle has tracks.
 */
public class TrackDateResponseBean extends CommonResponseBean {
	private ArrayList<String> timeList;

	public ArrayList<String> getTimeList() {
		return timeList;
	}

	public void setTimeList(ArrayList<String> timeList) {
		this.timeList = timeList;
	}
}
