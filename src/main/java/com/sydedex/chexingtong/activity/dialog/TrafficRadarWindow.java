/*
 * Builds a full-screen popup showing the current city, three map-type buttons and entries to a
 * city picker, hot roads, hot business areas and an information board. The constructor inflates
 * and shows the window, restores the city and highlighted map type from SharedPreferencesUtil,
 * then shows a progress dialog while a worker thread fetches traffic data through MyApplication.
 * The worker posts what 1000 to handle, which dismisses the dialog and resolves mAdCode for the
 * displayed city, falling back to the first listed city. mAdCode is then passed to the hot-road
 * and hot-business screens and replaced when the city-change broadcast arrives.
 */
package com.sydedex.chexingtong.activity.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.activity.ChangeCityActivity;
import com.sydedex.chexingtong.activity.HotBusinessActivity;
import com.sydedex.chexingtong.activity.HotRoadActivity;
import com.sydedex.chexingtong.activity.InformationBoardActivity;
import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.parers.City;
import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.parers.TrafficInfoHandler;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class TrafficRadarWindow implements View.OnClickListener {
	private static final String TAG = TrafficRadarWindow.class.getSimpleName();
	private Context mContext;
	private TextView mCurrCityTV;
	private PopupWindow popupWindow;
	private ImageButton mTwoMapIB;
	private ImageButton mThereMapIB;
	private ImageButton mSatelliteMapIB;
	private ImageButton mCloseRadarIB;
	private RelativeLayout mChangeCityRL;
	private RelativeLayout mHotRoadRL;
	private RelativeLayout mHotBusinessRL;
	private RelativeLayout mInformationBoard;
	private RelativeLayout mRadarWindow;
	private List<City> mCitys;
	private String mAdCode;
	private TrafficInfo mTrafficInfo;
	protected CustomAlertDialog _dialog = null;

	/**
	 * Created on the constructor's thread, so with a UI context the 1000 message lets the worker's
	 * result update views there; mTrafficInfo must be set and its city list must have at least one
	 * entry for the fallback.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				_dialog.dismiss();
				String city = mCurrCityTV.getText().toString();
				mCitys = mTrafficInfo.getPublicCitys().getCityList();
				Log.i(TAG, "city======" + city);
				mAdCode = getCityAdcode(mCitys, city);
				// getCityAdcode returns "" when no city name matches the label, for example when
				// the stored city is absent from the list; the first city's code and name then
				// replace it and a toast explains the switch.
				if(mAdCode.equals("")){
					mAdCode = mCitys.get(0).getCode();
					mCurrCityTV.setText(mCitys.get(0).getName());
					Toast.makeText(mContext, "定位失败或交通雷达中没有您当前定位城市的数据，为您切换到"+mCitys.get(0).getName(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	private SAXParserFactory factory;
	private TrafficInfoHandler mTraffHandler;

	/**
	 * Takes the City chosen in the city picker from the "city" extra and updates mAdCode and the
	 * label, which later hot road and hot business launches use.
	 */
	private class GetChangeCityReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			City city = (City) intent.getSerializableExtra("city");
			mAdCode = city.getCode();
			mCurrCityTV.setText(city.getName());
			// showTrafficCity registers a new receiver for each visit
			mContext.unregisterReceiver(this);
		}

	}

	public TrafficRadarWindow(Context context) {
		mContext = context;
		LayoutInflater mInfate = LayoutInflater.from(mContext);
		View view = mInfate.inflate(R.layout.traffic_radar_window, null);
		mRadarWindow = (RelativeLayout) view.findViewById(R.id.radar_window_rl);
		mCurrCityTV = (TextView) view.findViewById(R.id.curr_city_tv);
		mChangeCityRL = (RelativeLayout) view.findViewById(R.id.change_city_rl);
		mHotRoadRL = (RelativeLayout) view.findViewById(R.id.hot_road_rl);
		mHotBusinessRL = (RelativeLayout) view.findViewById(R.id.hot_business_rl);
		mInformationBoard = (RelativeLayout) view.findViewById(R.id.infomation_board_rl);
		mTwoMapIB = (ImageButton) view.findViewById(R.id.twod_map_ib);
		mThereMapIB = (ImageButton) view.findViewById(R.id.thered_map_ib);
		mSatelliteMapIB = (ImageButton) view.findViewById(R.id.satellite_map_ib);
		mCloseRadarIB = (ImageButton) view.findViewById(R.id.close_radar_ib);
		// The last argument makes the popup focusable; it fills the parent and is shown at once,
		// before listeners and stored state are applied.
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0,0);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A touch on the root view dismisses the popup and clears popupWindow; returning false
		// lets the touch continue to the views below.
		view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow!=null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
			
		});
		mInformationBoard.setOnClickListener(this);
		mHotBusinessRL.setOnClickListener(this);
		mHotRoadRL.setOnClickListener(this);
		mCloseRadarIB.setOnClickListener(this);
		mTwoMapIB.setOnClickListener(this);
		mThereMapIB.setOnClickListener(this);
		mSatelliteMapIB.setOnClickListener(this);
		mChangeCityRL.setOnClickListener(this);
		// 读出当前定位城市
		String currCity = SharedPreferencesUtil.getInstance(mContext)
				.readCurrCity();
		Log.i(TAG, "currCity======" + currCity);
		if (currCity != null) {
			// Drops the stored name's last character before display, so a four-character name
			// shows as three; the result must equal a City name exactly for getCityAdcode to match
			// it.
			currCity = currCity.substring(0, currCity.length() - 1);
			Log.i(TAG, "currCity=====" + currCity);
			mCurrCityTV.setText(currCity);
		}
		// 读出地图显示类型
		String mapType = SharedPreferencesUtil.getInstance(mContext)
				.readMapType();
		// Highlights only the stored map type's button; the other two keep their layout
		// backgrounds, and any other value highlights none.
		if (mapType.equals("Normal")) {
			mTwoMapIB.setBackgroundResource(R.drawable.ic_2d_map_pressed);
		} else if (mapType.equals("3DMap")) {
			mThereMapIB.setBackgroundResource(R.drawable.ic_3d_map_pressed);
		} else if (mapType.equals("Satellite")) {
			mSatelliteMapIB
					.setBackgroundResource(R.drawable.ic_satellite_map_pressed);
		}

		// 加载等待提示框
		_dialog = new CustomAlertDialog(mContext);
		View mView = mInfate.inflate(R.layout.progress_dialog, null);
		_dialog.setTitle("");
		_dialog.show();
		_dialog.getWindow().setContentView(mView);
		// 获得交通雷达信息
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker calls getTrafficInfo and then takeTraffinInfo before sending 1000, so
				// handle reads mTrafficInfo only after it has been assigned.
				MyApplication.getIntance().getTrafficInfo();
				mTrafficInfo = MyApplication.getIntance().takeTraffinInfo();
				Message msg = new Message();
				msg.what = 1000;
				handle.sendMessage(msg);
			}
		}).start();
		/***
		 * 监听后退键
		 */
		mRadarWindow.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the popup and consumes the key; every other key is left for normal
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeRadarWindow();
					return true;
				} else {
					return false;
				}

			}
		});
	}

	/**
	 * Linear scan comparing names exactly; with duplicate names the last match's code is returned,
	 * and "" means no match.
	 */
	private String getCityAdcode(List<City> citys, String city) {
		String adCode = "";
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getName().equals(city)) {
				adCode = citys.get(i).getCode();
				Log.i(TAG, "adCode=====" + adCode);
			}
		}
		return adCode;
	}

	@Override
	public void onClick(View v) {

		// Each case records an analytics event before acting; the map buttons broadcast their type
		// and move the pressed background to the tapped button.
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.close_radar_ib:
			MobclickAgent.onEvent(mContext, "Close_Track_Click");
			closeRadarWindow();
			break;
		case R.id.change_city_rl:
			MobclickAgent.onEvent(mContext, "Show_City_Click");
			showTrafficCity();
			break;
		case R.id.satellite_map_ib:
			MobclickAgent.onEvent(mContext, "Satellite_Map_Click");
			sendShowMapType("Satellite");
			mTwoMapIB.setBackgroundResource(R.drawable.ic_2d_map_normal);
			mThereMapIB.setBackgroundResource(R.drawable.ic_3d_map_normal);
			mSatelliteMapIB
					.setBackgroundResource(R.drawable.ic_satellite_map_pressed);
			break;
		case R.id.twod_map_ib:
			MobclickAgent.onEvent(mContext, "2D_Map_Click");
			sendShowMapType("Normal");
			mTwoMapIB.setBackgroundResource(R.drawable.ic_2d_map_pressed);
			mThereMapIB.setBackgroundResource(R.drawable.ic_3d_map_normal);
			mSatelliteMapIB
					.setBackgroundResource(R.drawable.ic_satellite_map_normal);
			break;
		case R.id.thered_map_ib:
			MobclickAgent.onEvent(mContext, "3D_Map_Click");
			sendShowMapType("3DMap");
			mTwoMapIB.setBackgroundResource(R.drawable.ic_2d_map_normal);
			mThereMapIB.setBackgroundResource(R.drawable.ic_3d_map_pressed);
			mSatelliteMapIB
					.setBackgroundResource(R.drawable.ic_satellite_map_normal);
			break;
		case R.id.hot_road_rl:
			MobclickAgent.onEvent(mContext, "Hot_Road_Click");
			showHotRoad();
			break;
		case R.id.hot_business_rl:
			MobclickAgent.onEvent(mContext, "Hot_Business_Click");
			showHotBusiness();
			break;
		case R.id.infomation_board_rl:
			MobclickAgent.onEvent(mContext, "Info_board_Click");
			showInformationBoard();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看其他城市
	 */
	private void showTrafficCity() {
		IntentFilter filter = new IntentFilter();
		// Registered before the picker starts so that a broadcast with this action sent when a
		// city is chosen reaches the receiver.
		filter.addAction("com.mapbac.chexingtong.changcity");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(new GetChangeCityReciver(), filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(new GetChangeCityReciver(), filter);
		}
		// 打开更换城市界面
		Intent intent = new Intent();
		intent.setClass(mContext, ChangeCityActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 查看信息告示
	 */
	private void showInformationBoard() {
		// 打开信息告示界面
		Intent intent = new Intent();
		intent.setClass(mContext, InformationBoardActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 查看热门商圈
	 */
	private void showHotBusiness() {
		// 打开热门商圈界面
		Intent intent = new Intent();
		intent.setClass(mContext, HotBusinessActivity.class);
		// mAdCode stays null until handle processes 1000 or a city broadcast arrives, so an early
		// tap sends a null code.
		intent.putExtra("adCode", mAdCode);
		mContext.startActivity(intent);
	}

	/***
	 * 查看热门道路
	 */
	private void showHotRoad() {
		// 打开热门道路界面
		Intent intent = new Intent();
		intent.setClass(mContext, HotRoadActivity.class);
		intent.putExtra("adCode", mAdCode);
		mContext.startActivity(intent);
	}

	/***
	 * 发送广播改变地图类型
	 * 
	 * @param maptype
	 */
	private void sendShowMapType(String maptype) {
		Intent intent = new Intent();
		intent.putExtra("type", maptype);
		// Components listening for this action switch the map; the type strings are the same three
		// the constructor compares against readMapType.
		intent.setAction("com.sydedex.chenxingtong.maptype");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 关闭窗口
	 */
	public void closeRadarWindow() {
		popupWindow.dismiss();
	}

	/**
	 * Parses traffic_info.xml under the directory from Util.getSDPath with a SAX
	 * TrafficInfoHandler and stores its result in mTrafficInfo; any exception is printed and
	 * leaves mTrafficInfo unchanged.
	 */
	public void getTrafficInfo() {
		try {
			factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			String path = Util.getSDPath(mContext) + "/traffic_info.xml";
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			mTraffHandler = new TrafficInfoHandler();
			try {
				parser.parse(fis, mTraffHandler);
			} finally {
				fis.close();
			}
			mTrafficInfo = mTraffHandler.getTrafficInfo();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
