/*
 * String constants shared across the app: a traffic-service account name and password, plus the
 * key names used for JSON fields, bundle extras or stored values such as position, trip and user
 * data.
 */
package com.sydedex.chexingtong;

public class Const {
	
	/**
	 * Passed together to TrafficUtil.initTrafficOtion in MyApplication before the startup download
	 * of traffic_info.xml.
	 */
	public static final String TRAFFIC_USER_NAME = "YOUR_TRAFFIC_USER";
	public static final String TRAFFIC_PASSWORD = "YOUR_TRAFFIC_PASSWORD";
	
	/**
	 * Keys for a result status and its message text.
	 */
	public static final String CODE = "code";
	public static final String MSG = "msg";
	
	/**
	 * The remaining keys are plain field names with no logic attached; they are matched by exact
	 * spelling.
	 */
	public static final String STATE = "state";
	public static final String DESC = "desc";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String SPEED = "speed";
	public static final String DIRECTION = "direction";
	public static final String STARTTIME = "startTime";
	public static final String TIME = "time";
	public static final String TRAVEID = "traveId";
	public static final String STARTDESC = "startDesc";
	public static final String UPLOAD = "upload";
	public static final String ENDDESC = "endDesc";
	public static final String ENDTIME = "endTime";
	public static final String GPSTIME = "gpstime";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SIM = "sim";
	public static final String BIRTHDAY = "birthday";
	public static final String SEX = "sex";
	public static final String IMEI = "imei";
	public static final String TELEPHONE = "telephone";
	public static final String EMAIL = "email";
	public static final String TREMNUM = "termNum";
	public static final String VERSION = "version";
	public static final String LOGINNAME = "loginName";
}
