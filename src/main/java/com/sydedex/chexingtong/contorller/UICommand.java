/*
 * Pairs a UI Handler with an integer id, which stays -1 when the one-argument constructor is used.
 */
package com.sydedex.chexingtong.contorller;

import android.os.Handler;

public class UICommand{
	public Handler _handler = null;
	public int _id = -1;
	
	public UICommand(Handler handler){
		_handler = handler;
	}
	
	public UICommand(Handler handler, int id){
		_handler = handler;
		_id = id;
	}
}
