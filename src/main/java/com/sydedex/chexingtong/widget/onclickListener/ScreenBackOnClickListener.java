/*
 * Handles a click by going back when the clicked view is the back button, and otherwise opening a
 * new screen of the stored activity class.
 */
package com.sydedex.chexingtong.widget.onclickListener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sydedex.chexingtong.activity.R;

/**
 * 返回监听：点击返回按钮时直接返回，否则跳转到指定界面
 */
public class ScreenBackOnClickListener implements View.OnClickListener {

	private Activity _activity;
	private Class<?> _activityClass;

	public ScreenBackOnClickListener(Activity activity) {
		this._activity = activity;
	}

	public ScreenBackOnClickListener(Activity activity, Class<?> cls) {
		this._activity = activity;
		this._activityClass = cls;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			_activity.onBackPressed();
			break;

		default:
			// Any view other than back_id opens the class given to the two-argument constructor.
			Intent intent = new Intent(_activity, this._activityClass);
			_activity.startActivity(intent);
			break;
		}
	}

}
