/*
 * Shows the date strings passed in the "track_date" extra as tappable rows in a dialog-styled
 * activity and returns the tapped one to the caller. init builds one MoreItemView per date from
 * its list index and the shared handler. The handler treats msg.what as an index into dates,
 * stores that date in selectDate and calls setResultOnFinish. A touch outside the window finishes
 * without a result.
 */
package com.sydedex.chexingtong.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydedex.chexingtong.activity.MainActivity;
import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.widget.MoreItemView;

import java.io.Serializable;
import java.util.ArrayList;

public class DatePopupWindow extends Activity {

	private ArrayList<String> dates;
	private LinearLayout linDate;
	private String selectDate;
	
	/**
	 * Built with the no-arg constructor on the thread creating the activity, so it handles
	 * messages on the main looper; msg.what must be a valid index into dates, which only init
	 * fills.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			selectDate = dates.get(msg.what);
			setResultOnFinish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口外的触摸可传递，并监听窗口外的触摸
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.layout_dialog_date);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch closes the popup without calling setResult, so the caller receives the
		// default cancelled result and no date.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			this.finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void init() {
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title_id);
		dialogTitle.setText("请选择日期");
		linDate = (LinearLayout)findViewById(R.id.track_date_content_id);
		Intent getdata = getIntent();
		Serializable extra  = getdata.getSerializableExtra("track_date");
		// With no extra or an empty list no rows are added and the dialog shows only its title.
		if(extra!=null){
			dates = (ArrayList<String>) extra;
			if(dates.size()>0){
				for(int i=0;i<dates.size();i++){
					MoreItemView itemView = new MoreItemView(this,dates.get(i),i,handler);
					linDate.addView(itemView);
				}
				// After the real rows, a MoreItemView built without text, index or handler is
				// appended with its right button and divider hidden.
				MoreItemView itemView = new MoreItemView(this);
				itemView.hiddenRightBtn();
				itemView.hiddenBreakLine();
				linDate.addView(itemView);
			}
		}
	}
	
	private void setResultOnFinish() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("select_date", selectDate);
		// The caller matches result code 505 and reads the chosen date string from the
		// "select_date" extra.
		this.setResult(505, intent);
		this.finish();
	}
}
