/*
 * Signs a user in and hands the session to the main screen. init wires the fields and buttons,
 * prefills the saved username and password, and attaches the delete-button logic. The login button
 * builds a request through getLoginBean and queues it as a Command on the shared Controller. The
 * reply comes back to the handler field under the same what code. Forgotten-password requests take
 * the same Command path with Constant.RESET_PASSWORD. The register screen returns new credentials
 * through onActivityResult to refill the form.
 */
package com.sydedex.chexingtong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.LoginRequestBean;
import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.net.response.LoginResponseBean;
import com.sydedex.chexingtong.net.response.RegisterResponseBean;
import com.sydedex.chexingtong.utils.MD5;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.widget.AppUpdate;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etUsername;
	private EditText etPassword;
	private ImageView ivCheck;
	private RelativeLayout rlRemindPassword;
	private boolean isRemindPassord = true;
	private ImageButton mDelUserNameIB,mDelPasswordIB;
	private ImageButton mChangeAccountIB;
	
	/**
	 * Preference store used to prefill the form and, after a successful login, to keep the
	 * credentials, IMEI and SIM.
	 */
	private SharedPreferencesUtil util;
	private AppUpdate mUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		init();
	}
	private void init() {
		util = SharedPreferencesUtil.getInstance(this);
		etUsername = (EditText) findViewById(R.id.login_userName_id);
		mChangeAccountIB = (ImageButton)findViewById(R.id.change_accout_ib);
		mChangeAccountIB.setOnClickListener(this);
		etPassword = (EditText) findViewById(R.id.login_password_id);
		etUsername.setOnClickListener(this);
		// Any focus change on the username field, gained or lost, hides the password delete button
		// and shows the username one only while the field has text. These listeners read
		// mDelUserNameIB and mDelPasswordIB, which are assigned further down in init, so both must
		// be set before any focus event arrives.
		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				mDelPasswordIB.setVisibility(View.GONE);
				isShowDeleteBtn(etUsername, mDelUserNameIB);
			}
		});
		
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Unlike the username listener, this one acts only when focus is gained; losing
				// focus leaves both buttons as they are.
				if (arg1) {
					mDelUserNameIB.setVisibility(View.GONE);
					isShowDeleteBtn(etPassword, mDelPasswordIB);
				}
			}
		});
		
		etPassword.setFilters(MyApplication.getIntance().getInputFilter(etPassword));
		
		// The form is prefilled before the text watchers are attached near the end of init, so the
		// prefill does not toggle the delete buttons.
		String userName = util.readUsername();
		if (!TextUtils.isEmpty(userName)) {
			etUsername.setText(userName);
			etUsername.setSelection(userName.length());
		}
		String password = util.readPassword();
		if (!TextUtils.isEmpty(password)) {
			etPassword.setText(password);
		}
		Button btnLogin = (Button) findViewById(R.id.login_id);
		btnLogin.setOnClickListener(this);
		Button tvRegister = (Button) findViewById(R.id.to_register_id);
		tvRegister.setOnClickListener(this);
		
		mDelUserNameIB = (ImageButton)findViewById(R.id.delete_username_ib);
		mDelPasswordIB =(ImageButton)findViewById(R.id.delete_password_ib);
		mDelUserNameIB.setOnClickListener(this);
		mDelPasswordIB.setOnClickListener(this);
		etUsername.addTextChangedListener(new DeleteTextWatcher(mDelUserNameIB));
		etPassword.addTextChangedListener(new DeleteTextWatcher(mDelPasswordIB));
	
		findViewById(R.id.forgin_password_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Login_Page");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Login_Page");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reports whether the text has any non-ASCII character by comparing its UTF-8 byte count with
	 * its char count. For example, "ab" gives 2 bytes for 2 chars and returns false, while "中"
	 * gives 3 bytes for 1 char and returns true. A null message throws NullPointerException.
	 */
	public boolean isCN(String message){  
        try  
        {  
            byte[] bytes = message.getBytes("UTF-8");  
            return bytes.length != message.length();  
        }  
        catch (UnsupportedEncodingException e)  
        {  
            e.printStackTrace();  
            return false;  
        }  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_accout_ib:
			// Clearing both fields also fires the watchers; the explicit GONE calls hide the
			// buttons either way.
			etPassword.setText("");
			etUsername.setText("");
			mDelPasswordIB.setVisibility(View.GONE);
			mDelUserNameIB.setVisibility(View.GONE);
			break;
		
		case R.id.login_userName_id:
			isShowDeleteBtn(etUsername, mDelUserNameIB);
			break;
		case R.id.delete_username_ib:
			clearEditTextContent(etUsername);
			break;
		case R.id.delete_password_ib:
			clearEditTextContent(etPassword);
			break;
		case R.id.login_id:
			MobclickAgent.onEvent(this, "Login_Click");
			// getLoginBean returns null after showing a toast when a field is empty, so nothing is
			// queued in that case.
			LoginRequestBean bean = getLoginBean();
			if (bean != null) {
				addLoginCmd(bean);
			}
			break;
		case R.id.to_register_id:
			MobclickAgent.onEvent(this, "Register_Click");
			toRegisterPage();
			break;
		}
	}

	private void clearEditTextContent(EditText editText){
		editText.setText("");
	}
	
	private void isShowDeleteBtn(EditText editText, ImageButton imageButton){
		if (!TextUtils.isEmpty(editText.getText().toString())) {
			imageButton.setVisibility(View.VISIBLE);
		}else{
			imageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the username first, then the password, and shows one toast for the first empty field,
	 * returning null. Otherwise it returns a bean whose password is the MD5 digest of the field
	 * text, not the text itself.
	 */
	private LoginRequestBean getLoginBean() {
		String userName = etUsername.getText().toString();
		LoginRequestBean bean = null;
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else {
			String password = etPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				bean = new LoginRequestBean();
				bean.setLoginName(userName);
				bean.setPassword(MD5.getMD5(password));
			}
		}
		return bean;
	}
	/**
	 * Runs Controller replies on the main thread. msg.what tells which command finished, and
	 * msg.obj is cast to the Command whose _isSuccess and _resData carry the outcome.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.LOGIN) {
				Command cmd = (Command) msg.obj;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					LoginResponseBean bean = (LoginResponseBean) cmd
							._resData;
					// On success the IMEI, the SIM and the whole response, in the static
					// Constant.loginResponseBean, are kept before MainActivity starts.
					util.saveImei(bean.getImei());
					util.saveSim(bean.getSim());
					Constant.loginResponseBean = bean;
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// The plain field text is saved, not the digest. The next launch prefills it,
					// and ModifyPasswordActivity compares the old password against it.
					util.savePassword(etPassword.getText().toString());
					util.saveUsername(etUsername.getText().toString());
					break;
				case Constant.FAILURE:
					// A null _resData means there is no parsed reply, so a generic error string is
					// shown; otherwise the message from the response bean is shown.
					if (cmd._resData == null) {
						Toast.makeText(LoginActivity.this,
								getResources().getString(R.string.getDataError), 3000).show();
					}else {
						LoginResponseBean responseBean = (LoginResponseBean) cmd._resData;
						Toast.makeText(LoginActivity.this, responseBean.getMsg(), 3000)
								.show();
					}
					break;

				default:
					break;
				}
			}else if (msg.what == Constant.RESET_PASSWORD) {
				Command command = (Command) msg.obj;
				// The server message is shown for any outcome when a response exists. Only success
				// clears the field and the saved password, so the old one is not prefilled again.
				CommonResponseBean responseBean = (CommonResponseBean) command._resData;
				if (responseBean != null) {
					Toast.makeText(LoginActivity.this, responseBean.getMsg(), Toast.LENGTH_LONG).show();
				}
				switch (command._isSuccess) {
				case Constant.SUCCESS:
					etPassword.setText("");
					util.savePassword("");
					break;

				default:
					break;
				}
			}
		}
	};
	private void addLoginCmd(LoginRequestBean bean) {
		Command cmd = new Command(Constant.LOGIN, handler);
		cmd._param = bean;
		cmd._waitingResId =R.string.loading;
		Controller.getInstance().addCommand(cmd);
	}
	
	/**
	 * A username is required; with an empty field this only shows a toast. Unlike login, the raw
	 * username string is sent as the parameter, not a bean.
	 */
	private void resetPassword(){
		String userName = etUsername.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(LoginActivity.this, "请输入用户名称！", 3000).show();
		}else{
			Command cmd = new Command(Constant.RESET_PASSWORD, handler);
			cmd._param = userName;
			Controller.getInstance().addCommand(cmd);
		} 
	}

	private void toRegisterPage() {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		// Request code 0 is what onActivityResult checks to recognize the register screen's reply.
		startActivityForResult(registerIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 is handled. If the data holds a "register" extra, the
		// RegisterResponseBean inside refills both fields; any other result leaves the form
		// untouched.
		if (requestCode == 0 && resultCode == 200) {
			Serializable obj = null;
			if(data!=null){
				obj = data.getSerializableExtra("register");
			}
			if (obj != null) {
				RegisterResponseBean bean = (RegisterResponseBean) obj;
				etPassword.setText(bean.getPassword());
				etUsername.setText(bean.getUserName());
			}
		}
	}
	
	/** Shows the delete button only while the watched field has text. */
	private class DeleteTextWatcher implements TextWatcher{
		private ImageButton imageButton;
		public DeleteTextWatcher(ImageButton imageButton) {
			super();
			this.imageButton = imageButton;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		   if(s.length()==0){  
			   imageButton.setVisibility(View.GONE);
		   }else{  
			   imageButton.setVisibility(View.VISIBLE);
		   }  
		}
	}
}
