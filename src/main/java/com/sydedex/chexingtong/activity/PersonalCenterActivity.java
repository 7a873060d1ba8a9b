/*
 * Shows the user's profile fetched from the server and lets the user edit a number field, email,
 * backup phone, sex and birthday, then submits the changes. onCreate shows a progress dialog and
 * queues a fetch command with the shared Controller. The handler receives that result, fills the
 * text views and dismisses the dialog. The edit button switches between view and edit modes
 * through EDIT_OR_COMPLETE_CODE. In edit mode a second press validates the fields and queues an
 * update command, and a successful update restores view mode and closes the activity.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.UpdateUserInfoRequestBean;
import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.net.response.UserInfoResponseBean;
import com.sydedex.chexingtong.utils.Util;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PersonalCenterActivity extends Activity implements View.OnClickListener {
	private final static String TAG = PersonalCenterActivity.class
			.getSimpleName();
	private TextView mLoginNameTV, mImeiTV, mTelephoneTV, mTremNumberTV,
			mEmailTV, mSexTV, mBrithdayTV, mReserueTV;
	private EditText mTermNumET, mEmialET, mReserveET;
	private RelativeLayout mTermNum_rl, mEmialRL, mReserveRL, mChooseSexRL,mChooseBrithdayRl;
	private ImageButton mBackIB, mEditIB;
	private View mTremSplitLine, mEmaiSplitLine;
	/**
	 * Mode flag: 1 means view mode and 2 means edit mode; onClick sets 2, and only a successful
	 * update response sets it back to 1.
	 */
	private int EDIT_OR_COMPLETE_CODE = 1;
	private UserInfoResponseBean mUserInfoBean;
	protected CustomAlertDialog _dialog = null;
	private WheelMain wheelMain;
	/**
	 * Used to parse the displayed birthday when seeding the date picker, so the picker only
	 * understands text in this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_center);
		// This same dialog is the busy indicator for both the fetch and the update request; the
		// handler and onPause dismiss it.
		_dialog = new CustomAlertDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog,
				null);
		_dialog.setTitle("");
		_dialog.show();
		_dialog.getWindow().setContentView(view);
		// The response is handled by setContentOnView, which uses the views found in init, so
		// those views must be bound before the result is processed.
		addGetUserInfoComm();
		init();
	}

	private void init() {
		mLoginNameTV = (TextView) findViewById(R.id.login_name_tv);
		mImeiTV = (TextView) findViewById(R.id.imei_tv);
		mTelephoneTV = (TextView) findViewById(R.id.telephone_tv);
		mTremNumberTV = (TextView) findViewById(R.id.tremNumber_tv);
		mSexTV = (TextView) findViewById(R.id.sex_man_tv);
		mEmailTV = (TextView) findViewById(R.id.email_tv);
		mBrithdayTV = (TextView) findViewById(R.id.brithday_tv);
		mReserueTV = (TextView) findViewById(R.id.reserve_tv);

		mEmialET = (EditText) findViewById(R.id.email_et);
		mReserveET = (EditText) findViewById(R.id.reserve_et);
		mTermNumET = (EditText) findViewById(R.id.tremNumber_et);

		mTremSplitLine = findViewById(R.id.tremNum_split_line);
		mEmaiSplitLine = findViewById(R.id.email_split_line);
		mTermNum_rl = (RelativeLayout) findViewById(R.id.termNum_rl);
		mChooseSexRL = (RelativeLayout) findViewById(R.id.choose_sex_rl);
		mChooseBrithdayRl = (RelativeLayout)findViewById(R.id.choose_birthday_rl);
		mEmialRL = (RelativeLayout) findViewById(R.id.email_rl);
		mReserveRL = (RelativeLayout) findViewById(R.id.reserve_rl);
		mBackIB = (ImageButton) findViewById(R.id.back_ib);
		mEditIB = (ImageButton) findViewById(R.id.edit_ib);

		mBackIB.setOnClickListener(this);
		mEditIB.setOnClickListener(this);
		mChooseSexRL.setOnClickListener(this);
		mChooseBrithdayRl.setOnClickListener(this);
		// The sex and birthday rows ignore taps in view mode; the edit button makes them
		// clickable, and a successful update makes them unclickable again.
		mChooseSexRL.setClickable(false);

		mChooseBrithdayRl.setClickable(false);
		mEmialET.setFilters(MyApplication.getIntance().getInputFilter(mEmialET));
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.edit_ib:
			// First press swaps the read-only rows for edit texts prefilled with the current
			// values. A later press submits instead, and the mode stays 2 until the server
			// confirms, so a failed check or request leaves the fields editable.
			if (EDIT_OR_COMPLETE_CODE == 1) {
				mEditIB.setBackgroundResource(R.drawable.selector_complete_presonal);
				EDIT_OR_COMPLETE_CODE = 2;
				mEmialRL.setVisibility(View.GONE);
				mReserveRL.setVisibility(View.GONE);
				mTermNum_rl.setVisibility(View.GONE);
				mTremSplitLine.setVisibility(View.GONE);
				mEmaiSplitLine.setVisibility(View.GONE);
				mTermNumET.setVisibility(View.VISIBLE);
				mEmialET.setVisibility(View.VISIBLE);
				mReserveET.setVisibility(View.VISIBLE);
				mTermNumET.setText(mTremNumberTV.getText().toString());
				mEmialET.setText(mEmailTV.getText().toString());
				mReserveET.setText(mReserueTV.getText().toString());
				mChooseSexRL.setClickable(true);
				
				mChooseBrithdayRl.setClickable(true);
			} else {
				MobclickAgent.onEvent(this, "Affirm_Modify_Personal_Click");
				updateUserInfo();
			}
			break;
		case R.id.choose_sex_rl:
			chooseSex();
			break;
		case R.id.choose_birthday_rl:
			chooseBrithday();
			break;
		default:
			break;
		}

	}
	

	/**
	 * 弹出时间选择器
	 */
	private void chooseBrithday() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// If this text is not a valid yyyy-MM-dd date, including an empty one, the calendar keeps
		// today's date. For example, "1990-05-20" seeds year 1990, month 4 (Calendar months are
		// zero-based) and day 20.
		String time = mBrithdayTV.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(PersonalCenterActivity.this).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the displayed text changes here; the new birthday reaches the
						// server when the update is submitted.
						mBrithdayTV.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void chooseSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		final String[] sexs = new String[] { "男", "女" };
		// Any text other than "男", including an empty label before data loads, preselects index 1.
		int index = 0;
		if (mSexTV.getText().toString().equals("男")) {
			index = 0;
		} else {
			index = 1;
		}
		builder.setSingleChoiceItems(sexs, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item applies it at once and closes the dialog, so the two
						// buttons below need no action.
						mSexTV.setText(sexs[which]);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode. A result of 503 carrying a "dialog_date"
		// extra replaces the shown birthday.
		switch (resultCode) {
		case 503:
			String obj = data.getStringExtra("dialog_date");
			if (obj != null) {
				mBrithdayTV.setText(obj);
			}
			break;
		default:
			break;
		}
	};

	/** 获取用户信息 */
	private void addGetUserInfoComm() {
		// handleMessage tells the fetch reply from the update reply by msg.what, so the command
		// type must match the constant checked there.
		Command comm = new Command(Constant.GET_USER_INFO, handler);
		Controller.getInstance().addCommand(comm);
	}

	private void setContentOnView() {
		mLoginNameTV.setText(mUserInfoBean.getUsername());
		mImeiTV.setText(mUserInfoBean.getImei());
		mTelephoneTV.setText(mUserInfoBean.getSim());
		mTremNumberTV.setText(mUserInfoBean.getTremNumber());
		mEmailTV.setText(mUserInfoBean.getEmail());
		mBrithdayTV.setText(mUserInfoBean.getBirthday());
		// The backup-phone row shows getTelephone, and getConentFromView sends that row back
		// through setTelephone.
		mReserueTV.setText(mUserInfoBean.getTelephone());
		String sex = mUserInfoBean.getSex();
		// A null sex leaves the label unchanged. "1" shows 男 and any other value shows 女.
		if (sex != null) {
			if (mUserInfoBean.getSex().equals("1")) {
				mSexTV.setText("男");
			} else {
				mSexTV.setText("女");
			}
		}
	}

	/** 修改用户信息 */
	private void updateUserInfo() {
		UpdateUserInfoRequestBean bean = getConentFromView();
		// A null bean means a check failed and a toast was already shown, so no dialog or request
		// follows.
		if (bean != null) {
			_dialog.show();
			Command comm = new Command(Constant.UPDATE_USER_INFO, handler);
			comm._param = bean;
			Controller.getInstance().addCommand(comm);
		}
	}

	/** 从控件中获取提交到服务器的内容 */
	private UpdateUserInfoRequestBean getConentFromView() {
		UpdateUserInfoRequestBean bean = new UpdateUserInfoRequestBean();
		// The birthday is taken as displayed and is not validated.
		bean.setBirthday(mBrithdayTV.getText().toString());
		String email = mEmialET.getText().toString();
		// Each of the three fields may be left empty, but a non-empty value must pass its format
		// check. The first failure stops the build; for example, the email "abc" shows the email
		// toast and returns null.
		if (!email.equals("") && !Util.isEmail(email)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			return null;
		}

		String reserve = mReserveET.getText().toString();
		if (!reserve.equals("") && !Util.isCellphone(reserve)) {
			Toast.makeText(this, "备用手机号格式不正确", Toast.LENGTH_LONG).show();
			return null;
		}

		String termNum = mTermNumET.getText().toString();
		if (!termNum.equals("") && !Util.isPlateNumber(termNum)) {
			Toast.makeText(this, "车牌号格式不正确", Toast.LENGTH_LONG).show();
			return null;
		}
		// The fields are copied into the bean only after every check has passed.
		bean.setTremNumber(termNum);
		bean.setEmail(email);
		bean.setTelephone(reserve);

		// Sex is encoded as "1" for 男 and "2" otherwise. setContentOnView maps "1" to 男 and every
		// other value to 女, so both codes round-trip.
		if (mSexTV.getText().equals("男")) {
			bean.setSex("1");
		} else {
			bean.setSex("2");
		}
		return bean;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed whatever the outcome, before the result is
			// inspected.
			if (msg.what == Constant.GET_USER_INFO) {
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				mUserInfoBean = (UserInfoResponseBean) cmd._resData;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					Log.i(TAG, mUserInfoBean.toString());
					if (mUserInfoBean != null) {
						setContentOnView();
					}
					break;
				case Constant.FAILURE:
					// With no response body, a generic error string is shown; otherwise the
					// server's message is shown.
					if (mUserInfoBean == null) {
						Toast.makeText(PersonalCenterActivity.this,
								getResources().getString(R.string.getDataError),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonalCenterActivity.this,
								mUserInfoBean.getMsg(), Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			} else if (msg.what == Constant.UPDATE_USER_INFO) {
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					// Copies the edited values back into the read-only views, restores view-mode
					// visibility and clickability, then closes the screen.
					mEditIB.setBackgroundResource(R.drawable.selector_edit_presonal);
					EDIT_OR_COMPLETE_CODE = 1;
					mTremNumberTV.setText(mTermNumET.getText().toString());
					mEmailTV.setText(mEmialET.getText().toString());
					mReserueTV.setText(mReserveET.getText().toString());
					mTermNumET.setVisibility(View.GONE);
					mEmialET.setVisibility(View.GONE);
					mReserveET.setVisibility(View.GONE);
					mEmialRL.setVisibility(View.VISIBLE);
					mReserveRL.setVisibility(View.VISIBLE);
					mTermNum_rl.setVisibility(View.VISIBLE);
					mTremSplitLine.setVisibility(View.VISIBLE);
					mEmaiSplitLine.setVisibility(View.VISIBLE);
					mChooseSexRL.setClickable(false);
					mChooseBrithdayRl.setClickable(false);
					finish();
					break;
				case Constant.FAILURE:
					// On failure the activity stays in edit mode with the user's input intact, so
					// the user can retry.
					CommonResponseBean responseBean = (CommonResponseBean) cmd._resData;
					Toast.makeText(PersonalCenterActivity.this, responseBean == null
							? getResources().getString(R.string.getDataError)
							: responseBean.getMsg(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	};

	protected void onResume() {
		super.onResume();
		// Starts page timing for analytics; onPause ends it under the same page name.
		MobclickAgent.onPageStart("Personal_Center_Page");
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		// Dismisses the progress dialog so it does not stay up once the activity leaves the
		// foreground.
		_dialog.dismiss();
		super.onPause();
		MobclickAgent.onPageEnd("Personal_Center_Page");
		MobclickAgent.onPause(this);
	};

}
