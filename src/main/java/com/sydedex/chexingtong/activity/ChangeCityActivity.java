/*
 * Popup-style activity listing cities to switch to. The window flags pass touches outside it to
 * the window behind and report them as ACTION_OUTSIDE, which closes it. onCreate parses the cached
 * traffic XML through MyApplication, filters the public city list with Util.selectorCity and binds
 * it to the list. Choosing an item broadcasts the City as the serializable extra "city" and
 * finishes. MobclickAgent records page start and end in onResume and onPause, and records item
 * clicks.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.adapter.CitysAdapter;
import com.sydedex.chexingtong.parers.City;
import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChangeCityActivity extends Activity{

	public static final String TAG = ChangeCityActivity.class.getSimpleName();
	
	private ListView mCityLV;
	private TextView mTitleTV;
	
	private CitysAdapter mCitysAdapter;
	private List<City> mCitys;
	private TrafficInfo mTrafficInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);  //界面外的触摸交给后面的窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);//接收界面外的触摸事件
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_city);
		
		// Parses the file synchronously on the main thread. Before traffic_info.xml has been
		// downloaded takeTraffinInfo returns null, and the list stays empty.
		MyApplication.getIntance().getTrafficInfo();
		mTrafficInfo = MyApplication.getIntance().takeTraffinInfo();
		// When no data was parsed, mCitys stays null and is handed to the adapter as is.
		if (mTrafficInfo != null) {
			Log.i(TAG, mTrafficInfo.toString());
			mCitys = Util.selectorCity(mTrafficInfo.getPublicCitys().getCityList());
		}
		mCityLV = (ListView) findViewById(R.id.citys_lv);
		// The adapter receives the same list object that the click handler indexes, so positions
		// line up.
		mCitysAdapter = new CitysAdapter(this, mCitys);
		mCityLV.setAdapter(mCitysAdapter);
		
		initTitle();
		
		mCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(ChangeCityActivity.this,"Change_City_Item_Click");
				Intent intent = new Intent();
				intent.setAction("com.mapbac.chexingtong.changcity");
				Bundle bundle =  new Bundle();
				// The position indexes mCitys directly; the City must be Serializable to travel in
				// the bundle.
				bundle.putSerializable("city", mCitys.get(position));
				intent.putExtras(bundle);
				// This screen does not wait for a reply; receivers registered for the changcity
				// action pick up the chosen city.
				sendBroadcast(intent);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart for the page duration to be
		// paired.
		MobclickAgent.onPageEnd("Change_City_Page");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Change_City_Page");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		// Delivered only because FLAG_WATCH_OUTSIDE_TOUCH is set; a tap outside the window closes
		// the screen and consumes the event.
		case MotionEvent.ACTION_OUTSIDE:
			finish();
			flag = true;
			break;

		default:
			// All other touches get the default handling.
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}
	
	private void initTitle(){
		mTitleTV = (TextView) findViewById(R.id.layout_top_title_id);
		mTitleTV.setText("切换城市");
	}
}
