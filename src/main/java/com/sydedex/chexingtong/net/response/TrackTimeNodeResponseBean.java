/*
 * Adds the trips of one day to the status block, each TimeNode being one trip with its times and
 * endpoint descriptions. The outer bean is Serializable through CommonResponseBean and TimeNode is
 * Serializable itself, so the whole list can be written into an Intent.
 */
package com.sydedex.chexingtong.net.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Trips of one day.
 */
public class TrackTimeNodeResponseBean extends CommonResponseBean {
	private ArrayList<TimeNode> nodeList;

	public ArrayList<TimeNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<TimeNode> nodeList) {
		this.nodeList = nodeList;
	}

	/**
	 * One trip; start and end are times of day (HH:mm:ss). Serializable, as it travels in an Intent.
	 */
	public static class TimeNode implements Serializable {
		/**
		 * traveId has a setter only, so it is stored but cannot be read back through this class.
		 */
		private String traveId;
		private String startTime;
		private String endTime;
		/**
		 * The start and end descriptions are likewise write-only here; only the two times have
		 * getters.
		 */
		private String startDesc;
		private String endDesc;

		public void setTraveId(String traveId) {
			this.traveId = traveId;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public void setStartDesc(String startDesc) {
			this.startDesc = startDesc;
		}

		public void setEndDesc(String endDesc) {
			this.endDesc = endDesc;
		}
	}
}
