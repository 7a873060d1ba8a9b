/*
 * Splash screen that waits two seconds, then routes to either the intro or the login screen, as
 * long as the device has a network. onResume repeats the check each time the screen returns, so
 * coming back from wireless settings retries it. onPause cancels any pending route so it cannot
 * fire while the screen is hidden.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends Activity {
	
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Logo_Page");
		MobclickAgent.onResume(this);
		// Without a network the dialog offers wireless settings or cancel; cancel finishes the
		// activity, and no route is posted.
		if(!Util.CheckNetwork(LogoActivity.this)){
			setNetworkDialog(LogoActivity.this);
		}else {
			next();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts the next step again
		mHandler.removeCallbacksAndMessages(null);
		MobclickAgent.onPageEnd("Logo_Page");
		MobclickAgent.onPause(this);
	}
	
	private void next() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// When readIsFirstStart returns false the user goes to IntroduceRecActivity,
				// otherwise to LoginActivity; finish keeps the splash out of the back stack.
				boolean isFirstStart = SharedPreferencesUtil.getInstance(LogoActivity.this).readIsFirstStart();
				if (!isFirstStart) {
					Intent intent = new Intent(LogoActivity.this, IntroduceRecActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2000);
	}
	
	private void setNetworkDialog(Context contexts){
		new AlertDialog.Builder(LogoActivity.this).setTitle("网络设置")
		 .setMessage("当前无可用网络，请检查网络连接情况后再试")
		 .setPositiveButton("设置网络", new DialogInterface.OnClickListener(){
			@Override
			 public void onClick(DialogInterface dialog, int whichButton){
			  Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			  LogoActivity.this.startActivity(intent);
			 }
		 })
		 .setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			 public void onClick(DialogInterface dialog, int whichButton){
			  finish();
			 }
		 }).show();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored on the splash screen.
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
