/*
 * Stand-in for the Baidu map SDK's reverse geocoding result: a point and its address.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
