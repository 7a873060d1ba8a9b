/*
 * Registers an account bound to a terminal number. getRegisterBean checks the form in a fixed
 * order and builds a RegisterRequestBean with the password hashed. That bean is handed to
 * Controller as a REGISTER command while a progress dialog shows. The result comes back through
 * handler on the main thread, which dismisses the dialog. On success it returns the login name and
 * plain password to the caller with result 200 and finishes; on failure it toasts a message. The
 * birthday field starts at today's date and can be changed with a wheel picker, and
 * onActivityResult can fill the terminal number from a scan.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.activity.dialog.DatePickerPopupWindow;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.RegisterRequestBean;
import com.sydedex.chexingtong.net.response.RegisterResponseBean;
import com.sydedex.chexingtong.utils.MD5;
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

/**
 * 注册界面
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText mLoginNameET;// 登陆名、账号
	private EditText mImeiET;// 终端号
	private EditText mSimET;// 手机号
	private EditText mPasswordET;// 密码
	private EditText mTremNumET;// 车牌号
	private EditText mEmailET;// 邮箱
	private EditText mTelephoneET;// 备用的手机号
	private ImageButton mImeiIB;// 终端号扫描
	private ImageButton mSexManIB;// 性别 男
        private ImageButton mSexWomanIB;// 性别 女
	private TextView mBirthdayTV;// 出生
	private ImageButton mBackIB;//返回

	/**
	 * Today's date parts captured by setDateTime; mMonth is zero-based as Calendar returns it, so
	 * updateDateDisplay adds one before printing.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Starts at 1 and is changed only by the two sex buttons, which also swap their images; it is
	 * sent as its string form.
	 */
	private int sex = 1;// 性别 1男 2女

	/**
	 * Rebuilt on every birthday click; the OK button reads the chosen date back from it through
	 * getTime.
	 */
	private WheelMain wheelMain;
	private String nowTime;
	/**
	 * Only parses the birthday text to seed the picker, and only after JudgeDate has accepted the
	 * same pattern.
	 */
	private DateFormat dateFormat =
		new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Progress dialog shown while a registration is pending and dismissed by handler; view holds
	 * the progress layout, inflated once in onCreate.
	 */
	protected CustomAlertDialog _dialog = null;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_register);

		init();

		_dialog = new CustomAlertDialog(this);
		view = LayoutInflater.from(this).inflate(
				R.layout.progress_dialog, null);
		_dialog.setTitle("");
	}

	/**
	 * 初始化
	 */
	private void init() {
		mLoginNameET = (EditText) findViewById(R.id.login_name_et);
		mPasswordET = (EditText) findViewById(R.id.password_et);
		mImeiET = (EditText) findViewById(R.id.imei_et);
		mSimET = (EditText) findViewById(R.id.sim_et);
		mTremNumET = (EditText) findViewById(R.id.tremNum_et);
		mEmailET = (EditText) findViewById(R.id.email_et);
		mTelephoneET = (EditText) findViewById(R.id.telephone_et);
		mImeiIB = (ImageButton) findViewById(R.id.imei_ib);
		mSexManIB  = (ImageButton) findViewById(R.id.sex_man_ib);
                mSexWomanIB  = (ImageButton) findViewById(R.id.sex_woman_ib);
		mBirthdayTV = (TextView) findViewById(R.id.brithday_tv);
		mBackIB=(ImageButton) findViewById(R.id.back_ib);

		mImeiIB.setOnClickListener(this);
		mSexManIB.setOnClickListener(this);
                mSexWomanIB.setOnClickListener(this);
		mBirthdayTV.setOnClickListener(this);
		mBackIB.setOnClickListener(this);
		
		Button btnRegister = (Button) findViewById(R.id.register_id);
		btnRegister.setOnClickListener(this);
		
		// Password, login name and email get the application's shared input filters; the other
		// fields accept any text while typing and are checked only on submit.
		mPasswordET.setFilters(MyApplication.getIntance().getInputFilter(mPasswordET));
		mLoginNameET.setFilters(MyApplication.getIntance().getInputFilter(mLoginNameET));
		mEmailET.setFilters(MyApplication.getIntance().getInputFilter(mEmailET));
		// Must run after the views are found, because it writes today's date into mBirthdayTV, and
		// that text is what the picker and the request read later.
		setDateTime();
		
		// 出生日期改用滚轮选择框
		mBirthdayTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater
						.from(RegisterActivity.this);
				final View timepickerview = inflater.inflate(R.layout.timepicker,
						null);
				ScreenInfo screenInfo = new ScreenInfo(RegisterActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = mBirthdayTV.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// If the text is not a valid yyyy-MM-dd date, calendar keeps the current date, so
				// the picker opens on today.
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based and is passed to the picker as is.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(RegisterActivity.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only OK writes back; cancel leaves the field unchanged.
										mBirthdayTV.setText(wheelMain.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
	}

	/**
	 * 设置状态
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Register_Page");
		MobclickAgent.onResume(this);// 记录详情   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Register_Page");
		MobclickAgent.onPause(this);// 记录详情   
	}

	/**
	 * 更新时间显示状态
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits: month index 2 and day 5 become "-03-05" after the
		// year.
		nowTime = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		mBirthdayTV.setText(nowTime);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.back_ib:
			finish();
			break;
		// 选择出生日期
		case R.id.brithday_tv:
			MobclickAgent.onEvent(this, "Choose_Brithday_Click");
			Intent requestIntent = new Intent(this, DatePickerPopupWindow.class);
			String date = mBirthdayTV.getText().toString();
			requestIntent.putExtra("date", date);
			// The answer arrives in onActivityResult, which branches on the result code rather
			// than on this request code.
			startActivityForResult(requestIntent, 3);
			break;
			// 扫描二维码
		case R.id.imei_ib:
			MobclickAgent.onEvent(this, "Imei_Click");
			Intent requestCodeIntent = new Intent(RegisterActivity.this,
					CaptureActivity.class);
			startActivityForResult(requestCodeIntent, 20);

			break;
		// 选择男
		case R.id.sex_man_ib:
			MobclickAgent.onEvent(this, "Choose_Man_Click");
			sex = 1;
			mSexManIB.setImageResource(R.drawable.ic_sex_choose_pressed);
			mSexWomanIB.setImageResource(R.drawable.ic_sex_choose_normal);
			break;
		// 选择女
		case R.id.sex_woman_ib:
			MobclickAgent.onEvent(this, "Choose_Woman_Click");
			sex = 2;
			mSexManIB.setImageResource(R.drawable.ic_sex_choose_normal);
			mSexWomanIB.setImageResource(R.drawable.ic_sex_choose_pressed);
			break;
			// 注册
		case R.id.register_id:
			MobclickAgent.onEvent(this, "Bangding_Account_Click");
			RegisterRequestBean bean = getRegisterBean();
			// A null bean means a check failed and its toast was already shown, so no dialog or
			// command is started.
			if (bean != null) {
				_dialog.show();
				// Set after show(), so the progress layout replaces what the dialog installs when
				// it is shown.
				_dialog.getWindow().setContentView(view);
				addRegisterCmd(bean);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取注册请求实体
	 *
	 * @return 输入不合法时返回null
	 */
	private RegisterRequestBean getRegisterBean() {

		// The first failed check toasts and returns null. Login name, password, IMEI and phone
		// must be non-empty, and the phone must also pass isCellphone. Email, plate number and
		// backup phone are checked only when given.
		RegisterRequestBean bean = null;

		// 获得用户输入的用户名
		String loginName = mLoginNameET.getText().toString();
		if (TextUtils.isEmpty(loginName)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			return null;
		}

		// 获得用户输入的密码
		String password = mPasswordET.getText().toString();

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			return null;
		}

		// 获得用户输入的imei
		String imei = mImeiET.getText().toString();
		if(TextUtils.isEmpty(imei)) {
			Toast.makeText(this, "请输入IMEI号", Toast.LENGTH_LONG).show();
			return null;
		}
		
		// Example: a 15-character IMEI gets one leading zero to make 16 characters; longer input
		// is sent unchanged.
		imei = addZeroForHead(imei);

		
		
		String email = mEmailET.getText().toString();
		if (!email.equals("") && !Util.isEmail(email)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			return null;
		}


		String sim = mSimET.getText().toString();
		if (TextUtils.isEmpty(sim)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return null;
		}
		
		//校验手机号是否合法
		if (!Util.isCellphone(sim)) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show();
			return null;
		}


		bean = new RegisterRequestBean();
		bean.setLoginName(loginName);
		// Only the MD5 hash goes into the request; handler later hands back the plain text taken
		// from the field.
		bean.setPassword(MD5.getMD5(password));
		bean.setImei(imei);
		bean.setSim(sim);

		String termNum = mTremNumET.getText().toString();
		if (!termNum.equals("") && !Util.isPlateNumber(termNum)) {
			Toast.makeText(this, "车牌号格式不正确", Toast.LENGTH_LONG).show();
			return null;
		}

		// Empty optional fields skip their setters, so those request fields stay unset.
		if (!TextUtils.isEmpty(termNum))
			bean.setTermNum(termNum);
		if (!TextUtils.isEmpty(email))
			bean.setEmail(email);

		String telephone = mTelephoneET.getText().toString();
		if (!telephone.equals("") && !Util.isCellphone(telephone)) {
			Toast.makeText(this, "请输入备用正确手机号", Toast.LENGTH_LONG).show();
			return null;
		}

		if (!TextUtils.isEmpty(telephone))
			bean.setTelephone(telephone);

		// Because setDateTime fills this field at start, a birthday is always sent: today's date
		// unless the user picked another.
		String birthday = mBirthdayTV.getText().toString();
		if (!TextUtils.isEmpty(birthday))
			bean.setBirthday(birthday);

		bean.setSex(String.valueOf(sex));

		return bean;
	}

	/**
	 * 给前面加上0(不足16位)
	 * @param imei
	 * @return
	 */
	private String addZeroForHead(String imei) {
		if(imei.length()<16) {
			int number = 16 - imei.length();
			//零的个数
			String numStr = "";
			for(int i = 0; i<number; i++) {
				numStr = numStr + "0";
			}
			
			imei = numStr + imei;
			return imei;
		}else {	
			return imei;
		}		
	}

	/**
	 * 注册
	 * 
	 * @param bean
	 */
	private void addRegisterCmd(RegisterRequestBean bean) {

		// The command carries handler, so the result must come back as a message whose what is
		// Constant.REGISTER and whose obj is this Command, as handleMessage expects.
		Command cmd = new Command(Constant.REGISTER, handler);
		cmd._isWaiting = true;
		cmd._param = bean;
		Controller.getInstance().addCommand(cmd);

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run where
	 * the dialog and views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.REGISTER) {
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				RegisterResponseBean bean = (RegisterResponseBean) cmd._resData;
				// Any other _isSuccess value only dismisses the dialog.
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					Toast.makeText(RegisterActivity.this, "绑定成功,首次登录成功后，请修改密码", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					// 将账号和密码带回上一界面
					bean.setUserName(mLoginNameET.getText().toString());
					bean.setPassword(mPasswordET.getText().toString());
					intent.putExtra("register", bean);
					setResult(200, intent);
					finish();
					break;
				case Constant.FAILURE:
					// With no response bean the generic error string is shown, otherwise the
					// message from getMsg.
					if (bean == null) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(R.string.getDataError), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RegisterActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 增加返回方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择时间返回数据
		if (resultCode == 503) {
			// requestCode is not checked: the branch follows resultCode alone, and a missing extra
			// leaves the field as it was.
			String dialogDate = data.getStringExtra("dialog_date");
			if (dialogDate != null) {
				mBirthdayTV.setText(dialogDate);
			}
		} else if (resultCode == 520) {
			// 扫描终端号返回数据
			String ser = data.getStringExtra("ser");
			if (ser != null) {
				mImeiET.setText(ser);
			}
		}
	}
}
