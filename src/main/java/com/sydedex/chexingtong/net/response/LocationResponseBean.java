/*
 * Extends the status block with one position fix. Coordinates, time, speed and heading all stay
 * strings, so a caller must parse them before placing a marker. Speed, direction and state have
 * setters only, so no code can read them through this class.
 */
package com.sydedex.chexingtong.net.response;

/**
 * Last known position of the vehicle. Every value is kept as the text the server sent.
 */
public class LocationResponseBean extends CommonResponseBean {
	private String longitude;
	private String latitude;
	private String gpstime;
	private String speed;
	private String direction;
	private String desc;
	private String state;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getGpstime() {
		return gpstime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setState(String state) {
		this.state = state;
	}
}
