/*
 * Carries a violation query result: summary totals for count, points and fee, plus the list of
 * individual ViolationBean records that the adapter renders row by row. Every value is held as a
 * String, and nothing here parses or checks it.
 */
package com.sydedex.chexingtong.net.response;

import java.util.List;

public class QueryViolationResponseBean extends CommonResponseBean{

	private String totalTimes;
	
	private String totalPoints;
	
	private String totalFee;
	
	/**
	 * Stays null until setBeans is called, and the adapter treats a null list as having no rows.
	 */
	private List<ViolationBean> beans;

	public String getTotalTimes() {
		return totalTimes;
	}

	public void setTotalTimes(String totalTimes) {
		this.totalTimes = totalTimes;
	}

	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public List<ViolationBean> getBeans() {
		return beans;
	}

	public void setBeans(List<ViolationBean> beans) {
		this.beans = beans;
	}

	/**
	 * Static nested type, so records can be created without an enclosing response object.
	 */
	public static class ViolationBean{
		private String illegalAddress;
		/**
		 * The adapter appends the unit when it displays fee and points, so these fields are shown
		 * as they are.
		 */
		private String fee;
		private String illegalTime;
		private String points;
		/**
		 * The adapter shows this text in the row's detail view.
		 */
		private String IllegalActivities;
		
		public String getIllegalActivities() {
			return IllegalActivities;
		}
		public void setIllegalActivities(String illegalActivities) {
			IllegalActivities = illegalActivities;
		}
		public String getIllegalAddress() {
			return illegalAddress;
		}
		public void setIllegalAddress(String illegalAddress) {
			this.illegalAddress = illegalAddress;
		}
		public String getFee() {
			return fee;
		}
		public void setFee(String fee) {
			this.fee = fee;
		}
		public String getIllegalTime() {
			return illegalTime;
		}
		public void setIllegalTime(String illegalTime) {
			this.illegalTime = illegalTime;
		}
		public String getPoints() {
			return points;
		}
		public void setPoints(String points) {
			this.points = points;
		}
	}
}
