/*
 * Worker thread carrying run and sleep flags for the controller's polling loop.
 */
package com.sydedex.chexingtong.contorller;

public class ControlThread extends Thread {
	/**
	 * 是否睡眠
	 */
	public boolean _isSleep = false;
	
	/**
	 *  是否运行
	 */
	public volatile boolean _isRun = true;
}
