/*
 * Runs a vehicle violation panel inside a supplied layout: one section takes plate, engine and
 * frame numbers to register a vehicle, and the other shows violation totals and a list. Requests
 * go out as Command objects queued on the Controller singleton, each carrying this class's
 * handler, and the replies come back to handleMessage keyed by msg.what. A successful registration
 * stores login state "1", swaps the sections and at once sends a violation query, whose reply
 * fills the result section. At construction, any stored login state other than "0" skips the form
 * and queries straight away. The two picker dialogs and their click handler share mBasicList.
 */
package com.sydedex.chexingtong.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.adapter.QueryViolatioinAdapter;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.ReguestViolationRequestBean;
import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.net.response.QueryViolationResponseBean;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViolationView implements View.OnClickListener {
	private LinearLayout mLayout;
	private Context mContext;
	private RelativeLayout mCarColorRL;
	private LinearLayout mCarCityLL;
	private TextView mCarColorTV;
	private TextView mCarCityTV;
	private TextView mViolationTimesTV;
	private TextView mViolationScoreTV;
	private TextView mViolationJinETV;
	private List<BasicItemList> mBasicList;
	private EditText mCarNumberET;
	private EditText mCarFrameNumberET;
	private EditText mCarMachineNumberET;
	private LinearLayout mQueryViolationLL;
	private LinearLayout mResultViolationLL;
	private ListView mViolationResultLV;
	private RelativeLayout mResultViolationRL;
	/**
	 * Defaults to "G", the id of the first colour option, so this id is sent if the user never
	 * opens the colour picker.
	 */
	private String mColorId = "G";
	private Button mViolationBtn;
	private Button mReplaceViolationBtn;
	private SharedPreferencesUtil mUtil;
	/**
	 * Reused for every submission; the click handler overwrites each field before the request is
	 * sent.
	 */
	private ReguestViolationRequestBean mBean;
	private View mDialogView;
	/**
	 * Shown before either Command is queued and dismissed in both reply branches, so any new
	 * request type needs the same pairing.
	 */
	protected CustomAlertDialog _dialog = null;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For the registration reply, cmd._isSuccess picks the branch and cmd._resData holds
			// the response bean.
			if (msg.what == Constant.REGUEST_VIOLATION) {
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				CommonResponseBean commonResponseBean = (CommonResponseBean) cmd._resData;
				switch(cmd._isSuccess){
				case Constant.SUCCESS:
					Toast.makeText(mContext, "注册成功！", Toast.LENGTH_LONG).show();
					// init reads this value on the next construction; anything but "0" sends the
					// user straight to the results.
					mUtil.saveLoginState("1");
					
					mQueryViolationLL.setVisibility(View.GONE);
					mResultViolationLL.setVisibility(View.VISIBLE);
					// Shows the progress dialog again and sends QUERY_VIOLATION, whose reply is
					// handled in the branch below.
					queryViolation();
					
					
					break;
				case Constant.FAILURE:
					// With no response bean, a generic string resource is shown instead of the
					// server message.
					if(commonResponseBean ==null){
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.getDataError) ,
								Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext,
								commonResponseBean.getMsg() ,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}else if(msg.what == Constant.QUERY_VIOLATION){
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				QueryViolationResponseBean commonResponseBean = (QueryViolationResponseBean) cmd._resData;
				switch(cmd._isSuccess){
				case Constant.SUCCESS:
					String message = commonResponseBean.getMsg();
					Toast.makeText(mContext,message, Toast.LENGTH_LONG).show();
					// Copies the totals and the violation list into the result section.
					initViolationoView(commonResponseBean);
					
					break;
				case Constant.FAILURE:
					if(commonResponseBean ==null){
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.getDataError) ,
								Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext,
								commonResponseBean.getMsg() ,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * The layout must contain every view id looked up in init, and the context backs the toasts,
	 * dialogs and preferences.
	 */
	public ViolationView(LinearLayout layout , Context context){
		this.mLayout = layout;
		this.mContext = context;
		init();
	}
	private void init(){
		mQueryViolationLL = (LinearLayout) mLayout.findViewById(R.id.query_violation);
		mResultViolationLL = (LinearLayout) mLayout.findViewById(R.id.result_violation);
		mCarColorRL = (RelativeLayout) mLayout.findViewById(R.id.car_color_rl);
		mCarColorTV = (TextView) mLayout.findViewById(R.id.car_color_tv);
		mCarCityLL = (LinearLayout) mLayout.findViewById(R.id.car_city_ll);
		mCarCityTV = (TextView) mLayout.findViewById(R.id.car_city_tv);
		mCarNumberET = (EditText) mLayout.findViewById(R.id.car_number_et);
		mCarFrameNumberET = (EditText) mLayout.findViewById(R.id.car_frame_number_et);
		mCarMachineNumberET =(EditText) mLayout.findViewById(R.id.car_machine_number_et);
		mViolationBtn = (Button) mLayout.findViewById(R.id.violation_reguest_btn);
		mViolationTimesTV = (TextView) mLayout.findViewById(R.id.violation_times_id);
		mViolationScoreTV = (TextView) mLayout.findViewById(R.id.violation_score_tv);
		mViolationJinETV = (TextView) mLayout.findViewById(R.id.violation_jine_id);
		mViolationResultLV = (ListView) mLayout.findViewById(R.id.violation_result_lv);
		mReplaceViolationBtn = (Button) mLayout.findViewById(R.id.replace_violation_btn);
		// The progress view is inflated once here and attached as content each time the dialog is
		// shown.
		_dialog = new CustomAlertDialog(mContext);
		mDialogView = LayoutInflater.from(mContext).inflate(
				R.layout.progress_dialog, null);
		_dialog.setTitle("");
		mCarColorRL.setOnClickListener(this);
		mCarCityLL.setOnClickListener(this);
		mViolationBtn.setOnClickListener(this);
		mReplaceViolationBtn.setOnClickListener(this);
		mBean = new ReguestViolationRequestBean();
		mUtil = SharedPreferencesUtil.getInstance(mContext);
		String isLogin = mUtil.readLoginState();
		// Only the exact value "0" keeps the registration form visible.
		if(!isLogin.equals("0")){
			mQueryViolationLL.setVisibility(View.GONE);
			mResultViolationLL.setVisibility(View.VISIBLE);
			queryViolation();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_color_rl:
			// The list is rebuilt on each click, and each entry pairs a colour id with its display
			// name; picking one stores the id in mColorId.
			List<BasicItemList> basieItems = new ArrayList<BasicItemList>();
			BasicItemList item = new BasicItemList();
			item.setId("G");
			item.setName("蓝色");
			BasicItemList item2 = new BasicItemList();
			item2.setId("R");
			item2.setName("黄色");
			BasicItemList item3 = new BasicItemList();
			item3.setId("B");
			item3.setName("黑色");
			basieItems.add(item);
			basieItems.add(item2);
			basieItems.add(item3);
			mBasicList = basieItems;
			showBaseInfoDailog("color");
			break;
		case R.id.car_city_ll:
			// A province pick only changes mCarCityTV's text, which later becomes the plate
			// prefix.
			mBasicList = Util.fillProvinceData();
			showBaseInfoDailog("province");
			break;
		case R.id.violation_reguest_btn:
			mBean.setUserId(mUtil.readUserId());
			mBean.setVehicleColor(mColorId);
			// The plate is the province text followed by the typed number, so a prefix "P" and the
			// input "A12345" are sent as "PA12345".
			mBean.setVehicleNo(mCarCityTV.getText().toString()+mCarNumberET.getText().toString());
			mBean.setEnginNo(mCarMachineNumberET.getText().toString());
			mBean.setRackNo(mCarFrameNumberET.getText().toString());
			// The owner name and mobile number are always sent empty from here.
			mBean.setOwnerName("");
			mBean.setMobileNo("");
			// The bean is filled before validation, so it holds the typed values even when a check
			// fails.
			reguestViolation(mBean);
			break;
		case R.id.replace_violation_btn:
			mResultViolationLL.setVisibility(View.GONE);
			mQueryViolationLL.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	private void reguestViolation(ReguestViolationRequestBean bean){
		// Checks run in order, and the first failure shows a toast and sends nothing. The length
		// rule counts only the typed plate number, without the province prefix, so "A1234" (5
		// characters) is rejected and "A12345" passes.
		if(mCarNumberET.getText().toString().equals("")){
			Toast.makeText(mContext, "车牌号不能为空！", Toast.LENGTH_SHORT).show();	
		}else if(mCarNumberET.getText().toString().length()<6){
			Toast.makeText(mContext, "您输入的车牌少于6位！", Toast.LENGTH_SHORT).show();	
		}else if(bean.getEnginNo().equals("")){
			Toast.makeText(mContext, "发动机号不能为空！", Toast.LENGTH_SHORT).show();	
		}else if(bean.getEnginNo().length()<6){
			Toast.makeText(mContext, "您输入的发动机号少于6位！", Toast.LENGTH_SHORT).show();	
		}else if(bean.getRackNo().equals("")){
			Toast.makeText(mContext, "车架号不能为空！", Toast.LENGTH_SHORT).show();	
		}else if(bean.getRackNo().length()<6){
			Toast.makeText(mContext, "您输入的车架号少于6位！", Toast.LENGTH_SHORT).show();	
		}else{
			_dialog.show();
			_dialog.setContentView(mDialogView);
			// The handler travels with the command so the reply reaches handleMessage under the
			// same what code.
			Command modifyCmd = new Command(Constant.REGUEST_VIOLATION, handler);
			modifyCmd._param = bean;
			Controller.getInstance().addCommand(modifyCmd);
		}
	}
	private void initViolationoView(QueryViolationResponseBean commonResponseBean){
		if(commonResponseBean != null){
			// Each total replaces its TextView only when it is non-empty, so otherwise the
			// previous text stays.
			if(!TextUtils.isEmpty(commonResponseBean.getTotalTimes())){
				mViolationTimesTV.setText(commonResponseBean.getTotalTimes());
			}
			if(!TextUtils.isEmpty(commonResponseBean.getTotalPoints())){
				mViolationScoreTV.setText(commonResponseBean.getTotalPoints());
			}
			if(!TextUtils.isEmpty(commonResponseBean.getTotalFee())){
				// The fee text gets the currency suffix, so "200" becomes "200元".
				mViolationJinETV.setText(commonResponseBean.getTotalFee()+"元");
			}
			// The list adapter is replaced only when the response carries a list, so a missing
			// list leaves the old rows in place.
			if(commonResponseBean.getBeans() != null){
				QueryViolatioinAdapter adapter = new QueryViolatioinAdapter(mContext, commonResponseBean.getBeans());
				mViolationResultLV.setAdapter(adapter);
			}
		}
		
	}
	//查询客户违章信息
	private void queryViolation(){
		// Reports the end of the "Violation_Request" page to the analytics agent before the query
		// is sent.
		MobclickAgent.onPageEnd("Violation_Request");
        _dialog.show();
		_dialog.setContentView(mDialogView);
		Command modifyCmd = new Command(Constant.QUERY_VIOLATION, handler);
		// The query parameter is only the stored user id string, not the request bean.
		modifyCmd._param = mUtil.readUserId();
		Controller.getInstance().addCommand(modifyCmd);
	}
	/**
	 * Backs the picker list by showing each item's name; the item id is simply its position.
	 */
	public class BaseInfoAdapter extends BaseAdapter {
		private Context context;
		private List<BasicItemList> baseItems;

		public BaseInfoAdapter(Context context, List<BasicItemList> baseItems) {
			this.context = context;
			this.baseItems = baseItems;
		}

		@Override
		public int getCount() {
			return baseItems.size();
		}

		@Override
		public Object getItem(int position) {
			return baseItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps the backing list and asks the ListView to redraw.
		 */
		public void setData(List<BasicItemList> baseItems) {
			this.baseItems = baseItems;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and never reuses convertView.
			View view = LayoutInflater.from(context).inflate(
					R.layout.base_info_item, null);
			TextView nameTV = (TextView) view.findViewById(R.id.base_info_name);
			nameTV.setText(baseItems.get(position).getName());
			return view;
		}
	}
	/**
	 * The type "color" selects the colour title and behaviour, and any other value is treated as
	 * the province picker.
	 */
	protected void showBaseInfoDailog(final String type) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.base_info_layout);
		TextView titleTV = (TextView) window
				.findViewById(R.id.base_info_title_tv);
		if (type.equals("color")) {
			titleTV.setText("选择车牌颜色");
		} else {
			titleTV.setText("省份选择");
		}
		ListView baseInfoLV = (ListView) window.findViewById(R.id.base_info_lv);
		// The adapter holds the same list object that onItemClick reads through mBasicList, so
		// positions match as long as no other picker replaces mBasicList while this dialog is
		// open.
		BaseInfoAdapter baseInfoAdapter = new BaseInfoAdapter(mContext,
				mBasicList);
		baseInfoLV.setAdapter(baseInfoAdapter);
		baseInfoLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a colour pick updates mColorId; a province pick changes just the displayed
				// prefix text.
				if (type.equals("color")) {
					mCarColorTV.setText(mBasicList.get(position).getName());
					mColorId = mBasicList.get(position).getId();
				} else {
					mCarCityTV.setText(mBasicList.get(position).getName());
				}
				// The dialog closes after any pick, and tapping outside it also cancels it without
				// a change.
				dialog.dismiss();
			}
		});

	}

}
