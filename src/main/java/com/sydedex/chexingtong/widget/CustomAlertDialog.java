/*
 * Shows a waiting dialog whose message is a base text followed by a growing row of dots. The row
 * advances one step each time its handler gets Constant.UPDATEWAITING while Constant.ISSHOWWAITING
 * is true. setString sets the base text, and the handler appends dots and trims them back after
 * ten.
 */
package com.sydedex.chexingtong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.contorller.Constant;

public class CustomAlertDialog extends AlertDialog {
	public static final String loging = ".";
	private int index = 0;
	private StringBuffer stringBuffer = new StringBuffer();
	private String msgString = null;
	
	/**
	 * After setString("Loading"), ten messages append ten dots and the eleventh resets index and
	 * trims back to "Loading"; while ISSHOWWAITING is false only the counter resets.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == Constant.UPDATEWAITING){
				if(Constant.ISSHOWWAITING){
					index++;
					if (index > 10) {
						index = 0;
						int end = stringBuffer.length();
						if (msgString != null) {
							stringBuffer.delete(msgString.length(), end);
						}
					} else {
						stringBuffer.append(loging);
					}
					setMessage(stringBuffer);
					
					msg.obj = null;
					msg.what = 0;
				}else{
					index = 0;
				}
			}
		}
	};
	Context context = null;

	public CustomAlertDialog(Context context) {
		super(context);
		this.context = context;
		this.setTitle(context.getString(R.string.dialog_title));
	}

	public void setString(String msg) {
		if (msg == null) {
			// A null message falls back to the dialog_msg string resource.
			msgString = context.getString(R.string.dialog_msg);
		} else {
			msgString = msg;
		}
		// Clears the old text and dots, so the next cycle starts from the new message.
		if (stringBuffer.length() > 0) {
			int leng = stringBuffer.length();
			stringBuffer.delete(0, leng);
		}
		stringBuffer.append(msgString);
		setMessage(stringBuffer);
	}

	/**
	 * Default key handling still runs, but the event is always reported as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		return false;
	}
}
