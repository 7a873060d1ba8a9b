/*
 * Shows the list of hot roads for the area code passed in the "adCode" extra. onCreate shows a
 * progress dialog and starts a background thread that downloads traffic data into traffic_info.xml
 * under Util.getSDPath. The thread posts a GET_TRAFFIC_INFO message carrying an integer result
 * code, which the handler reads on the main thread. On 1 the handler parses the file with SAX and
 * fills the list; on -1 it shows a retry panel that reruns the same download. Tapping a row opens
 * HotRoadAndBus with the chosen Site and the area code.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.R;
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

public class HotRoadActivity extends Activity {
	public static final int GET_TRAFFIC_INFO = 1000;
	private ListView mHotRoadLV;
	private List<Site> mHotRoadList;
	private HotBusinesssAdapter mHotRoadAdapter;
	private SAXParserFactory factory;
	private TrafficInfoHandler mTraffHandler;
	private TrafficInfo mTrafficInfo;
	private String mAdcode;
	private LinearLayout mNetFieldLL;
	private ImageButton mDownLoadAgainIB;
	protected CustomAlertDialog mDialog = null;
	protected CustomAlertDialog _dialog = null;
	private Button mBackBtn;
	private TextView mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot_road);

		// The same area code goes to the download and is forwarded to the detail screen;
		// getStringExtra gives null when the extra is absent.
		mAdcode = getIntent().getStringExtra("adCode");
		_dialog = new CustomAlertDialog(this);
		mDownLoadAgainIB = (ImageButton) findViewById(R.id.download_again_ib);
		mNetFieldLL = (LinearLayout) findViewById(R.id.netfield_ll);
		mHotRoadLV = (ListView) findViewById(R.id.hot_road_lv);
		// The inflated progress layout replaces the dialog's own content right after show, so the
		// empty title and this view are what appear while loading.
		View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog,
				null);
		_dialog.setTitle("");
		_dialog.show();
		_dialog.getWindow().setContentView(view);
		// The download runs off the main thread; its result only reaches the UI through handler.
		new Thread(new GetDateRunnble()).start();
		initTitle();
	}

	private void initTitle() {
		mBackBtn = (Button) findViewById(R.id.back_id);
		mTitleTV = (TextView) findViewById(R.id.layout_top_title_id);
		mTitleTV.setText("热点道路");
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Hot_Road_Page");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Hot_Road_Page");
		MobclickAgent.onResume(this);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_TRAFFIC_INFO:
				_dialog.dismiss();
				// msg.obj is the boxed int from TrafficUtil.downHotData. A code other than 1 or -1
				// only dismisses the dialog and leaves both panels as they were.
				int code = (Integer) msg.obj;
				if (code == 1) {
					mNetFieldLL.setVisibility(View.GONE);
					mHotRoadLV.setVisibility(View.VISIBLE);
					getTrafficInfo();
				} else if (code == -1) {
					mNetFieldLL.setVisibility(View.VISIBLE);
					mHotRoadLV.setVisibility(View.GONE);
					// The listener is set again on each failure; a retry reshows the dialog and
					// starts a fresh thread, which reports back through the same handler.
					mDownLoadAgainIB.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							_dialog.show();
							new Thread(new GetDateRunnble()).start();
						}
					});
					Toast.makeText(HotRoadActivity.this,
							R.string.service_field_outtime, Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		};
	};

	/**
	 * Reads the file the background download wrote. Any exception, such as a missing file, a parse
	 * error or an empty hot list, is caught and printed, and the list is then left without an
	 * adapter.
	 */
	public void getTrafficInfo() {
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
				// Closing in finally releases the stream even when parse throws.
				fis.close();
			}
			mTrafficInfo = mTraffHandler.getTrafficInfo();
			// Only the first entry of the hot list is used; an empty list throws here and is
			// caught below.
			mHotRoadList = mTrafficInfo.getHotList().get(0).getHotRoads();
			mHotRoadAdapter = new HotBusinesssAdapter(this, mHotRoadList);
			mHotRoadLV.setAdapter(mHotRoadAdapter);
			mHotRoadLV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MobclickAgent.onEvent(HotRoadActivity.this,
							"Hot_Road_Item_Click");
					Intent intent = new Intent();
					intent.setClass(HotRoadActivity.this, HotRoadAndBus.class);
					Bundle bundle = new Bundle();
					// position indexes mHotRoadList, the same list given to the adapter, so each
					// row maps to its Site.
					bundle.putSerializable("hot", mHotRoadList.get(position));
					bundle.putString("adCode", mAdcode);
					bundle.putString("maker", "HotRoadActivity");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetDateRunnble implements Runnable {

		@Override
		public void run() {
			// This path must match the one getTrafficInfo reads, or parsing finds a stale or
			// missing file.
			int code = TrafficUtil.downHotData(Util.getSDPath(HotRoadActivity.this)
					+ "/traffic_info.xml", mAdcode);
			Message msg = new Message();
			msg.what = GET_TRAFFIC_INFO;
			msg.obj = code;
			handler.sendMessage(msg);
		}
	}
}
