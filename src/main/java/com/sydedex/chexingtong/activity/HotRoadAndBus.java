/*
 * Shows the detail text for one hot road, received as the Site in the "hot" extra along with the
 * "adCode" extra. onCreate shows the road name at once, displays a progress dialog and starts a
 * thread that fetches the detail for the area code and site id. The thread turns the returned
 * bytes into a String and posts it in a GET_TRAFFIC_INFO message. On the main thread the handler
 * either shows the network-failure panel with a retry button when the text is "-1", or shows the
 * text as the content.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.parers.Site;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.sydedex.naviapi.traffic.TrafficUtil;
import com.umeng.analytics.MobclickAgent;

public class HotRoadAndBus extends Activity {
	public static final int GET_TRAFFIC_INFO = 1000;
	private LinearLayout mNetFieldLL;
	private ImageButton  mDownloadAgainIB;
	private TextView mHotNameTV,mHotContent,mNoDataTV;
	private Site mSite;
	private String mAdcode;
	private CustomAlertDialog _dialog;
	private View mSplitLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot_road_business);
		
		// The Site must be present, since its name and id are used in onCreate and in the download
		// thread.
		mSite=(Site)getIntent().getSerializableExtra("hot");
		mHotNameTV=(TextView)findViewById(R.id.hot_name_tv);
		mHotContent = (TextView)findViewById(R.id.hot_content_tv);
		mNetFieldLL=(LinearLayout)findViewById(R.id.netfield_ll);
		mDownloadAgainIB=(ImageButton)findViewById(R.id.download_again_ib);
		mNoDataTV=(TextView)findViewById(R.id.no_data_tv);
		mSplitLine = findViewById(R.id.split_line);
		mAdcode=getIntent().getStringExtra("adCode");
		_dialog=new CustomAlertDialog(this);
		View view=LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		_dialog.setTitle("");
		_dialog.show();
		_dialog.getWindow().setContentView(view);
		new Thread(new GetDateRunnble()).start();
		// The name is set while the detail is still loading, so the header shows before the
		// content arrives.
		mHotNameTV.setText(mSite.getName());
		initTitle();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Road_Business_Detail_Page");
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Road_Business_Detail_Page");
		MobclickAgent.onPause(this);
	}


	private void initTitle() {
		TextView titleTV=(TextView)findViewById(R.id.layout_top_title_id);
		Button backBtn=( Button)findViewById(R.id.back_id);
		titleTV.setText("查询结果");
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can change views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_TRAFFIC_INFO:
				_dialog.dismiss();
				String code = (String) msg.obj;
				// A body of exactly "-1" means the fetch failed: name, content and divider are
				// hidden, and the panel shows the netfield message with a visible retry button.
				if(code.equals("-1")){
					mHotNameTV.setVisibility(View.GONE);
					mHotContent.setVisibility(View.GONE);
					mSplitLine.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					mNoDataTV.setText(R.string.netfield);
					mDownloadAgainIB.setVisibility(View.VISIBLE);
					// Retry reuses the same dialog and a new thread with the same area code and
					// site id.
					mDownloadAgainIB.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							_dialog.show();
							new Thread(new GetDateRunnble()).start();
						}
					});
					Toast.makeText(HotRoadAndBus.this, R.string.service_field_outtime, Toast.LENGTH_LONG).show();
				}else if (code==null) {
					mHotNameTV.setVisibility(View.GONE);
					mHotContent.setVisibility(View.GONE);
					mSplitLine.setVisibility(View.GONE);
					mNetFieldLL.setVisibility(View.VISIBLE);
					mNoDataTV.setText("搜索数据为空...");
					mDownloadAgainIB.setVisibility(View.GONE);
				}else {
					mHotNameTV.setVisibility(View.VISIBLE);
					mHotContent.setVisibility(View.VISIBLE);
					mSplitLine.setVisibility(View.VISIBLE);
					mNetFieldLL.setVisibility(View.GONE);
					// The whole decoded response is shown as the content text, with no parsing.
					mHotContent.setText(code);
				}
				break;
			}
		}
	};
	private class GetDateRunnble implements Runnable{

		@Override
		public void run() {
			// new String(byte[]) decodes with the platform default charset.
			String detail=new String(TrafficUtil.downHotDetailData(mAdcode, mSite.getId()));
			Message msg =new Message();
			msg.obj=detail;
			msg.what=GET_TRAFFIC_INFO;
			handler.sendMessage(msg);
		}
		
	}
}
