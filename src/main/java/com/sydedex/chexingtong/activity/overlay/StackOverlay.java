/*
 * Plays a recorded route back point by point on a bar pinned to the bottom of the given layout. A
 * Runnable on a main-looper Handler acts as the clock: play posts it, each run counts one more
 * point and reposts itself, and pause removes it. onClick only calls play when nothing is playing,
 * which keeps a single tick chain alive. The points list is read on every tick and in add, so it
 * must stay non-null for the bar's whole life.
 */
package com.sydedex.chexingtong.activity.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.contorller.Constant;

import java.util.ArrayList;

/**
 * 轨迹回放条：暂停/继续、加速、减速、停止。Each tick plays one more point and reports the number
 * of points played to the handler as Constant.TRACK_DISPLAY, which draws the played part of the
 * route. The bar is shown, and playback starts, as soon as it is constructed.
 */
public class StackOverlay implements View.OnClickListener {
	/** 默认回放间隔(毫秒) */
	private static final int DEFAULT_INTERVAL = 500;
	/** 最快间隔 */
	private static final int MIN_INTERVAL = 125;
	/** 最慢间隔 */
	private static final int MAX_INTERVAL = 2000;

	private Context mContext;
	private AMap mAMap;
	private RelativeLayout mMainLayout;
	private ArrayList<LatLng> mPoints;
	private Handler mHandler;

	private View mBarView;
	private ProgressBar mProgressBar;
	private Button mPauseBtn;

	/** 已回放的点数 */
	private int mProgress = 0;
	private int mInterval = DEFAULT_INTERVAL;
	private boolean isPlaying = false;
	private boolean isVisible = false;

	private Handler mTickHandler = new Handler(Looper.getMainLooper());
	/**
	 * With 3 points the runs report 1, 2 and 3. At 3, mProgress equals the bar's max, so the bar
	 * is full and the host has received the last count before playback pauses.
	 */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mProgress++;
			mProgressBar.setProgress(mProgress);
			sendProgress();
			if (mProgress >= mPoints.size()) {
				// 回放结束
				pause();
			} else {
				mTickHandler.postDelayed(this, mInterval);
			}
		}
	};

	/**
	 * Ends by calling add, so the bar appears and the first tick is queued before the constructor
	 * returns.
	 */
	public StackOverlay(Context context, AMap aMap, RelativeLayout mainLayout,
			ArrayList<LatLng> points, Handler handler) {
		mContext = context;
		mAMap = aMap;
		mMainLayout = mainLayout;
		mPoints = points;
		mHandler = handler;

		mBarView = LayoutInflater.from(mContext).inflate(R.layout.stack_bar, null);
		mProgressBar = (ProgressBar) mBarView.findViewById(R.id.stack_progress_id);
		mPauseBtn = (Button) mBarView.findViewById(R.id.stack_speed_pouse);
		mPauseBtn.setOnClickListener(this);
		mBarView.findViewById(R.id.stack_speed_up).setOnClickListener(this);
		mBarView.findViewById(R.id.stack_speed_down).setOnClickListener(this);
		mBarView.findViewById(R.id.stack_sotp_btn).setOnClickListener(this);
		add();
	}

	/**
	 * Only swaps the list. The bar's max and mProgress keep their values until add resets them.
	 */
	public void setPoints(ArrayList<LatLng> points) {
		mPoints = points;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * 显示回放条并从头开始回放
	 */
	public void add() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Adding a view that already has a parent throws, so add must follow remove rather than be
		// called twice in a row.
		mMainLayout.addView(mBarView, params);
		isVisible = true;
		mInterval = DEFAULT_INTERVAL;
		mProgress = 0;
		mProgressBar.setMax(mPoints.size());
		mProgressBar.setProgress(0);
		play();
	}

	/**
	 * 停止回放并移除回放条
	 */
	public void remove() {
		// Pausing first means no queued tick runs after the bar has left the layout.
		pause();
		mMainLayout.removeView(mBarView);
		isVisible = false;
	}

	/**
	 * 停止回放，进度回到起点
	 */
	public void toStop() {
		pause();
		mProgress = 0;
		mProgressBar.setProgress(0);
		sendProgress();
	}

	private void play() {
		// A finished playback starts again from the first point.
		if (mProgress >= mPoints.size()) {
			mProgress = 0;
			mProgressBar.setProgress(0);
		}
		isPlaying = true;
		mPauseBtn.setText("暂停");
		// The first point is counted only one interval later, so a fresh start shows nothing for
		// the first 500 ms.
		mTickHandler.postDelayed(mTick, mInterval);
	}

	private void pause() {
		isPlaying = false;
		mPauseBtn.setText("播放");
		mTickHandler.removeCallbacks(mTick);
	}

	private void sendProgress() {
		Message msg = Message.obtain();
		msg.what = Constant.TRACK_DISPLAY;
		msg.obj = Integer.valueOf(mProgress);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stack_speed_pouse:
			if (isPlaying) {
				pause();
			} else {
				play();
			}
			break;
		case R.id.stack_speed_up:
			// Halves only while above 125, giving 500, 250, 125 and then no further change. The
			// tick already queued keeps its old delay; the new interval applies from the next
			// repost.
			if (mInterval > MIN_INTERVAL) {
				mInterval = mInterval / 2;
			}
			break;
		case R.id.stack_speed_down:
			// Doubles only while below 2000, giving 500, 1000, 2000 and then no further change.
			if (mInterval < MAX_INTERVAL) {
				mInterval = mInterval * 2;
			}
			break;
		case R.id.stack_sotp_btn:
			toStop();
			break;
		default:
			break;
		}
	}
}
