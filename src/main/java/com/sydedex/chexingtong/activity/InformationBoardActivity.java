/*
 * Lists the cities that have information boards. onCreate calls getTrafficInfo and then
 * takeTraffinInfo on the MyApplication instance, in that order, to obtain the traffic data. The
 * public city list is filtered through Util.selectorCity and bound to the list view. Tapping a row
 * opens ShowInfoBoardActivity with the chosen City in the "city" extra. Pause and resume report
 * the page to MobclickAgent.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.adapter.InformationBoardAdapter;
import com.sydedex.chexingtong.parers.City;
import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class InformationBoardActivity extends Activity {
	private ListView mInformationBoardLV;
	private InformationBoardAdapter mAdapter;
	private TrafficInfo mTrafficInfo;
	private List<City> mCitys;
	private Button mBackBtn;
	private TextView mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_board);
		initTitle();
		// getTrafficInfo is called before takeTraffinInfo, and the data is read only once here,
		// when the activity is created.
		MyApplication.getIntance().getTrafficInfo();
		mTrafficInfo = MyApplication.getIntance().takeTraffinInfo();
		mInformationBoardLV = (ListView) findViewById(R.id.information_board_lv);
		// When no traffic data is available, mCitys stays null and the adapter is given a null
		// list.
		if (mTrafficInfo != null) {
			mCitys = Util.selectorCity(mTrafficInfo.getPublicCitys().getCityList());
		}
		mAdapter = new InformationBoardAdapter(this, mCitys);
		mInformationBoardLV.setAdapter(mAdapter);
		mInformationBoardLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(InformationBoardActivity.this, "Information_Board_Item_Click");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes mCitys, the same list handed to the adapter, so the row and the
				// City passed on match.
				bundle.putSerializable("city", mCitys.get(position));
				intent.putExtras(bundle);
				intent.setClass(InformationBoardActivity.this,
						ShowInfoBoardActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Information_Board_Page");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Information_Board_Page");
		MobclickAgent.onResume(this);
	}

	private void initTitle() {
		mBackBtn = (Button) findViewById(R.id.back_id);
		mTitleTV = (TextView) findViewById(R.id.layout_top_title_id);
		mTitleTV.setText("情报板");
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
