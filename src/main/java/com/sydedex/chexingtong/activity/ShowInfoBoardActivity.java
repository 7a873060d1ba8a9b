/*
 * Shows a traffic information board picture for the City passed in the "city" extra. onCreate
 * shows a progress dialog and starts GetDateRunnble on a new thread. That thread downloads the
 * picture for the city's code into a fixed file under the SD path and posts the returned status to
 * handler. On the main thread, handler dismisses the dialog and either decodes that file into the
 * image view or shows the failure panel. Only status -1 offers a retry button, which repeats the
 * same download.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.parers.City;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.sydedex.naviapi.traffic.TrafficUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 显示信息板信息图片
 */
public class ShowInfoBoardActivity extends Activity {

	private LinearLayout mShowInfoLL;// 一整个图片
	private ImageView mShowInfoIV;// 显示图片

	private LinearLayout mNetFieldLL;// 看不到数据
	private ImageButton mDownloadAgainIB;// 重新下载
	private TextView mNoDataTV;

	private City mCity;// 城市

	protected CustomAlertDialog _dialog = null;// 加载动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_info);

		// A City must be passed in; GetDateRunnble reads its code on the worker thread.
		mCity = (City) getIntent().getSerializableExtra("city");

		mShowInfoLL = (LinearLayout) findViewById(R.id.show_info_ll);
		mShowInfoIV = (ImageView) findViewById(R.id.show_info_iv);
		mNetFieldLL = (LinearLayout) findViewById(R.id.netfield_ll);
		mDownloadAgainIB = (ImageButton) findViewById(R.id.download_again_ib);
		mNoDataTV = (TextView) findViewById(R.id.no_data_tv);

		_dialog = new CustomAlertDialog(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.progress_dialog, null);
		_dialog.setTitle("");

		_dialog.show();
		_dialog.getWindow().setContentView(view);
		new Thread(new GetDateRunnble()).start();

	}

	/**
	 * 在后台下载信息板图片到SD卡
	 */
	private class GetDateRunnble implements Runnable {

		@Override
		public void run() {
			// Runs on a background thread, so the status is passed back through handler instead of
			// touching views here; every run writes the same file, replacing the previous picture.
			int code = TrafficUtil.downBoardPic(Util.getSDPath(ShowInfoBoardActivity.this) + "/traffic_pic.png", mCity.getCode());

			Message msg = new Message();
			msg.what = GET_TRAFFIC_INFO;
			msg.obj = code;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Tag shared by the message GetDateRunnble sends and the case handler matches.
	 */
	public static final int GET_TRAFFIC_INFO = 1000;// 获取路况信息

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_TRAFFIC_INFO:

				_dialog.dismiss();
				// Status 1 means the file is ready to decode. -1, -10 and -11 each show the
				// failure panel with their own text. Any other value only dismisses the dialog and
				// leaves the views as they were.
				int code = (Integer) msg.obj;
				if (code == 1) {
					Bitmap bitmap = getLoacalBitmap(Util.getSDPath(ShowInfoBoardActivity.this) + "/traffic_pic.png");
					mShowInfoIV.setImageBitmap(bitmap);
					mNetFieldLL.setVisibility(View.GONE);
					mShowInfoLL.setVisibility(View.VISIBLE);
				} else if (code == -1) {
					mShowInfoLL.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					mNoDataTV.setText(R.string.netfield);
					mDownloadAgainIB.setVisibility(View.VISIBLE);
					// Set anew on each -1 result, replacing the previous listener; a retry shows
					// the dialog again and starts a fresh thread.
					mDownloadAgainIB.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									_dialog.show();
									new Thread(new GetDateRunnble()).start();
								}
							});
					
					Toast.makeText(ShowInfoBoardActivity.this, R.string.service_field_outtime, Toast.LENGTH_LONG).show();
				} else if (code == -10) {
					mShowInfoLL.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					mNoDataTV.setText("搜索数据为空...");
					mDownloadAgainIB.setVisibility(View.GONE);
					Toast.makeText(ShowInfoBoardActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();
				} else if (code == -11) {
					mShowInfoLL.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					mNoDataTV.setText("下载数据不完整...");
					mDownloadAgainIB.setVisibility(View.GONE);
					Toast.makeText(ShowInfoBoardActivity.this, R.string.download_not_all, Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};

	/**
	 * Returns null when the file cannot be opened or read, or when BitmapFactory cannot decode it;
	 * the caller passes the result straight to setImageBitmap.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Information_Board_Detail_Page");
		MobclickAgent.onResume(this);// 记录详情   
	}
	
	@Override
	protected void onPause() {
		// The loading dialog is dismissed whenever the page leaves the foreground, before the
		// superclass and analytics calls.
		_dialog.dismiss();
		super.onPause();
		MobclickAgent.onPageEnd("Information_Board_Detail_Page");
		MobclickAgent.onPause(this);// 记录详情   
	}

}
