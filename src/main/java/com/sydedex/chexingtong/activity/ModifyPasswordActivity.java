/*
 * Lets a signed-in user change the password. submit checks the old password against the plain one
 * saved at login and requires the new one twice with matching text. It then shows a progress
 * dialog and queues a Controller Command carrying the saved username and MD5 digests of both
 * passwords. The inner handler gets the reply and dismisses the dialog. On success it saves the
 * new plain password and closes the screen.
 */
package com.sydedex.chexingtong.activity;

import android.app.Activity;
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
import android.widget.Toast;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.request.ModifyPasswordRequestBean;
import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.utils.MD5;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener{
	private EditText mOldPasswordET,mNewPasswordET,mAffirmNewPasswordET;
	private ImageButton mBacIB;
	private Button modifySubmitBtn;
	private SharedPreferencesUtil util;
	/**
	 * Progress dialog built in onCreate and dismissed by the handler or by onPause. Its content is
	 * the inflated progress layout, set after show().
	 */
	protected CustomAlertDialog _dialog = null;	
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_modify_password);
		util = new SharedPreferencesUtil(this);
		init();
		
		_dialog = new CustomAlertDialog(this);
		// Inflated once with no parent; submit puts it into the dialog window each time the dialog
		// is shown.
		view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		_dialog.setTitle("");
	}
	
	private void init() {
		mOldPasswordET =(EditText)findViewById(R.id.old_password_et);
		mNewPasswordET = (EditText)findViewById(R.id.new_password_et);
		mAffirmNewPasswordET =(EditText)findViewById(R.id.affirm_new_password_et);
		
		modifySubmitBtn = (Button) findViewById(R.id.modify_password_submit_id);
		mBacIB = (ImageButton) findViewById(R.id.modify_password_back_ib);
		
		modifySubmitBtn.setOnClickListener(this);
		mBacIB.setOnClickListener(this);
		
		mOldPasswordET.setFilters(MyApplication.getIntance().getInputFilter(mOldPasswordET));
		mNewPasswordET.setFilters(MyApplication.getIntance().getInputFilter(mNewPasswordET));
		mAffirmNewPasswordET.setFilters(MyApplication.getIntance().getInputFilter(mAffirmNewPasswordET));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_back_ib:
			this.finish();
			break;
		case R.id.modify_password_submit_id:
			MobclickAgent.onEvent(ModifyPasswordActivity.this, "Affirm_Modify_Password_Click");
			submit();
			break;

		default:
			break;
		}
	}

	handler handler = new handler();
	class handler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first takes the spinner away on every outcome of this command.
			if (msg.what == Constant.MODIFY_PASSWORD) {
				_dialog.dismiss();
				Command cmd = (Command) msg.obj;
				CommonResponseBean responseBean = (CommonResponseBean) cmd._resData;
				switch (cmd._isSuccess) {
				case Constant.SUCCESS:
					String msgStr ="";
					// The server's literal "success" message is replaced with a local
					// confirmation; any other text is shown as sent.
					if ("success".equals(responseBean.getMsg())) {
						msgStr = "密码修改成功";
					}
					else {
						msgStr = responseBean.getMsg();
					}
					Toast.makeText(ModifyPasswordActivity.this, msgStr, Toast.LENGTH_LONG).show();
					// Saving the new plain password keeps the next old-password check in submit
					// and the login prefill in step with the server.
					util.savePassword(mNewPasswordET.getText().toString());
					ModifyPasswordActivity.this.finish();
					break;
				case Constant.FAILURE:
					// A null response means there is no parsed reply, so the generic error string
					// is shown instead of a server message.
					if (responseBean == null) {
						Toast.makeText(ModifyPasswordActivity.this,
								getResources().getString(R.string.getDataError), Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(ModifyPasswordActivity.this, responseBean.getMsg(), Toast.LENGTH_LONG).show();
					}
				default:
					break;
				}
			}
		}
	};
	private void submit() {
		String oldPasswordText = mOldPasswordET.getText().toString();
		if (TextUtils.isEmpty(oldPasswordText)) {
			Toast.makeText(this, "输入旧密码不能为空", Toast.LENGTH_LONG).show();
		}else if (!oldPasswordText.equals(SharedPreferencesUtil.getInstance(this).readPassword())) {
			Toast.makeText(this, "输入旧密码不正确，请您重新输入", Toast.LENGTH_LONG).show();
		}else {
			String newPasswordText = mNewPasswordET.getText().toString();
			if (TextUtils.isEmpty(newPasswordText)) {
				Toast.makeText(this, "输入新密码不能为空", Toast.LENGTH_LONG).show();
			}else{
				String newAgainPasswordText = mAffirmNewPasswordET.getText().toString();
				if (TextUtils.isEmpty(newAgainPasswordText)) {
					Toast.makeText(this, "输入确认密码不能为空", Toast.LENGTH_LONG).show();
				}else if (!newPasswordText.equals(newAgainPasswordText)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				}else{
					_dialog.show();
					_dialog.getWindow().setContentView(view);
					ModifyPasswordRequestBean modifyPasswordRequestBean = new ModifyPasswordRequestBean();
					// The login name comes from the saved username, not from any field on this
					// screen.
					modifyPasswordRequestBean.setLoginName(SharedPreferencesUtil.getInstance(this).readUsername());
					modifyPasswordRequestBean.setOldpassword(MD5.getMD5(oldPasswordText));
					modifyPasswordRequestBean.setNewpassword(MD5.getMD5(newPasswordText));
					modifyInfoCommand(modifyPasswordRequestBean);
				}
			}
		}
	}
	
	private void modifyInfoCommand(ModifyPasswordRequestBean bean) {
		Command modifyCmd = new Command(Constant.MODIFY_PASSWORD, handler);		
		modifyCmd._param = bean;
		modifyCmd._isWaiting = true;
		Controller.getInstance().addCommand(modifyCmd);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Modify_Password_Page");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		// Dismissed before leaving so the dialog does not outlive the visible screen.
		_dialog.dismiss();
		super.onPause();
		MobclickAgent.onPageEnd("Modify_Password_Page");
		MobclickAgent.onPause(this);
	}
}
