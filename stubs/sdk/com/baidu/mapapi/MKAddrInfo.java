/*
 * Stand-in for the Baidu map SDK's reverse geocoding result: the address found.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
}
