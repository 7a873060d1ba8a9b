/*
 * Shows hot business sites for the adcode passed in the "adCode" extra. onCreate shows a progress
 * dialog and starts GetDateRunnble, which downloads traffic_info.xml through
 * TrafficUtil.downHotData on a worker thread and posts the result code to handler as
 * GET_TRAFFIC_INFO. On the main thread, code 1 parses the file and fills the list; -1 shows a
 * retry panel whose button starts the download again; any other code only dismisses the dialog.
 * Choosing a site opens HotRoadAndBus with the Site, the adcode and a "maker" string.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.adapter.HotBusinesssAdapter;
import com.sydedex.chexingtong.parers.Site;
import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.parers.TrafficInfoHandler;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.sydedex.naviapi.traffic.TrafficUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HotBusinessActivity extends Activity {

	/**
	 * The what value that ties the worker's result message to the case in handler.
	 */
	public static final int GET_TRAFFIC_INFO = 1000;
	
	private String mAdcode;
	private Button mBackBtn;
	private TextView mTitleTV;
	private ListView mHotBusinessLV;
	private SAXParserFactory factory;
	private TrafficInfoHandler mTraffHandler;
	private TrafficInfo mTrafficInfo;
	private List<Site> mHotBusinessList;
	private HotBusinesssAdapter mAdapter;
	private LinearLayout mNetFieldLL;
	private ImageButton mDownloadAgainIB;
	
	protected CustomAlertDialog _dialog = null;
	

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TRAFFIC_INFO:
				// Dismissed for every result before branching, so a retry has to show it again.
				_dialog.dismiss();
				// Unboxes the int result that run stored in obj.
				int code = (Integer)msg.obj;
				if(code == 1){
					mHotBusinessLV.setVisibility(View.VISIBLE);
					mNetFieldLL.setVisibility(View.GONE);
					getTrafficInfo();
				}else
				if(code == -1){
					mHotBusinessLV.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					// A new listener is installed on each failure and replaces the previous one.
					mDownloadAgainIB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_dialog.show();
							new Thread(new GetDateRunnble()).start();
						}
					});
					Toast.makeText(HotBusinessActivity.this, R.string.service_field_outtime,Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activiyt_hot_business);
		// May be null if the extra is missing; it is then passed on to downHotData and
		// HotRoadAndBus unchanged.
		mAdcode = getIntent().getStringExtra("adCode");
		mHotBusinessLV = (ListView) findViewById(R.id.hot_business_lv);
		mNetFieldLL = (LinearLayout) findViewById(R.id.netfield_ll);
		mDownloadAgainIB = (ImageButton) findViewById(R.id.download_again_ib);
		_dialog = new CustomAlertDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		_dialog.setTitle("");
		_dialog.show();
		// Content is set after show(), the same order BaseActivity uses for its progress view.
		_dialog.getWindow().setContentView(view);
		// Starts the download; the result comes back later through handler.
		new Thread(new GetDateRunnble()).start();
		initTitle();
	}

	private void initTitle() {
		mBackBtn = (Button) findViewById(R.id.back_id);
		mTitleTV = (TextView) findViewById(R.id.layout_top_title_id);
		mTitleTV.setText("热点商圈");
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HotBusinessActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Hot_Business_Page");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Hot_Business_Page");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Parses the downloaded file on the main thread; any exception, such as a missing file, is
	 * printed and leaves the list as it was.
	 */
	public void getTrafficInfo(){
		try {
			factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			String path = Util.getSDPath(this) + "/traffic_info.xml";
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			mTraffHandler = new TrafficInfoHandler();
			try {
				parser.parse(fis, mTraffHandler);
			} finally {
				fis.close();
			}
			mTrafficInfo = mTraffHandler.getTrafficInfo();
			// Only the business list of the first hot entry is shown.
			mHotBusinessList = mTrafficInfo.getHotList().get(0).getBusiness();
			mAdapter = new HotBusinesssAdapter(this, mHotBusinessList);
			mHotBusinessLV.setAdapter(mAdapter);
			mHotBusinessLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(HotBusinessActivity.this, "Hot_Business_Item_Click");
					Intent intent = new Intent();
					intent.setClass(HotBusinessActivity.this, HotRoadAndBus.class);
					Bundle bundle = new Bundle();
					// The position indexes mHotBusinessList, the same list given to the adapter.
					bundle.putSerializable("hot", mHotBusinessList.get(position));
					bundle.putString("adCode", mAdcode);
					bundle.putString("maker", "HotBusinessActivity");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	private class GetDateRunnble implements Runnable {
		@Override
		public void run() {
			//下载最新的文件
			int code = TrafficUtil.downHotData(Util.getSDPath(HotBusinessActivity.this) + "/traffic_info.xml", mAdcode);
			
			Message msg = new Message();
			msg.what = GET_TRAFFIC_INFO;
			msg.obj = code;
			// Hands the code to the main thread, where handler updates the views.
			handler.sendMessage(msg);
		}
	}

}
