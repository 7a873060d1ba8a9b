/*
 * Holds the server result codes, a shared login result and a display flag, and the integer keys
 * that serve as Message.what both for waiting-indicator messages and for each command type.
 */
package com.sydedex.chexingtong.contorller;

import com.sydedex.chexingtong.net.response.LoginResponseBean;

public class Constant {

	/**
	 * Counter used by the ++BEAR initializers below in textual order, so keys start at 1000:
	 * UPDATEWAITING 1000, STARTWAITIG 1001, STOPWAITING 1002, REGISTER 1003, and so on; inserting
	 * a line renumbers every later key.
	 */
	public static int BEAR = 999;
	
	// 服务端响应返回值
	public static final int SUCCESS = 200;
	public static final int FAILURE = 500;
	public static LoginResponseBean loginResponseBean;
	public static boolean ISSHOWWAITING = false;
	
	// 操作等待进度条
	public static final int UPDATEWAITING = ++BEAR;
	public static final int STARTWAITIG = ++BEAR;
	public static final int STOPWAITING = ++BEAR;
	
	
	public static final int REGISTER  = ++BEAR;
	public static final int LOGIN  = ++BEAR;
	public static final int LOCATION  = ++BEAR;
	public static final int TRACK_DATE  = ++BEAR;
	public static final int TRACK_NODE  = ++BEAR;
	public static final int TRACK_INFO  = ++BEAR;
	public static final int MODIFY_PASSWORD  = ++BEAR;
	public static final int VERSION_CHECK  = ++BEAR;
	public static final int TRACK_DISPLAY  = ++BEAR;
	public static final int GET_USER_INFO  = ++BEAR;
	public static final int UPDATE_USER_INFO  = ++BEAR;
	public static final int GET_TRAFFIC_INFO  = ++BEAR;
	public static final int RESET_PASSWORD  = ++BEAR;
	public static final int UNBIND  = ++BEAR;
	public static final int REGUEST_VIOLATION  = ++BEAR;
	public static final int QUERY_VIOLATION  = ++BEAR;


}
