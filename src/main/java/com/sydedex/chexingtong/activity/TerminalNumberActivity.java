/*
 * Shows the terminal number saved through SharedPreferencesUtil, with a back button that only
 * closes the page.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

/**
 * 终端号界面
 *
 */
public class TerminalNumberActivity extends Activity {
	private TextView mTerminalNumberTV;// 终端号码
	private ImageButton mBackBtn;//返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_terminal_number);
		
		mTerminalNumberTV=(TextView)findViewById(R.id.terminal_number_tv);
		// Read once in onCreate, so a value saved while this page stays open appears only when the
		// page is opened again.
		mTerminalNumberTV.setText(SharedPreferencesUtil.getInstance(this).readImei());
	
		mBackBtn=(ImageButton)findViewById(R.id.back_ib);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

	
}
