/*
 * Lets the user pick one TimeNode from the "track_timenode" extra, shown as rows in a
 * dialog-styled activity, and returns the picked node. init labels each row with the node's start
 * and end times and passes the row's list index and the shared handler. The handler uses msg.what
 * as an index into nodeList and hands that node to setResultOnFinish, which sets the result and
 * finishes. A touch outside the window finishes without a result.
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
import com.sydedex.chexingtong.net.response.TrackTimeNodeResponseBean.TimeNode;
import com.sydedex.chexingtong.widget.MoreItemView;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeNodePopupWindow extends Activity {
	private ArrayList<TimeNode> nodeList;
	private LinearLayout linDate;
	/**
	 * msg.what must index nodeList, so the message from a row has to carry the index that row was
	 * built with.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResultOnFinish(nodeList.get(msg.what));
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

	private void init() {
		TextView dialogTitle = (TextView) findViewById(R.id.dialog_title_id);
		dialogTitle.setText("请选择时间段");
		linDate = (LinearLayout) findViewById(R.id.track_date_content_id);
		Intent getdata = getIntent();
		Serializable extra = getdata.getSerializableExtra("track_timenode");
		// A missing extra or empty list leaves the dialog with its title and no rows.
		if (extra != null) {
			nodeList = (ArrayList<TimeNode>) extra;
			if (nodeList.size() > 0) {
				for (int i = 0; i < nodeList.size(); i++) {
					TimeNode node = nodeList.get(i);
					// Each label joins start and end with "-->", so a node running from 08:00 to
					// 09:30 reads "08:00-->09:30".
					MoreItemView itemView = new MoreItemView(this, node.getStartTime()+"-->"+node.getEndTime(),i, handler);
					linDate.addView(itemView);
				}
				// A trailing MoreItemView with no text, index or handler is added with its right
				// button and divider hidden.
				MoreItemView itemView = new MoreItemView(this);
				itemView.hiddenRightBtn();
				itemView.hiddenBreakLine();
				linDate.addView(itemView);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishing here skips setResult, so the caller gets the default cancelled result.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			this.finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setResultOnFinish(Object object) {
		Intent intent = new Intent(this, MainActivity.class);
		// The cast restores the TimeNode type taken from nodeList; the caller matches code 506 and
		// reads the node from "select_timenode".
		intent.putExtra("select_timenode", (TimeNode) object);
		this.setResult(506, intent);
		this.finish();
	}
}
