/*
 * Drives the system-settings panel held in a host LinearLayout. init binds the rows and the exit
 * button to this one click listener, and onClick routes each view id to an analytics event plus an
 * action: an activity launch, an update check, an unbind request or an exit confirmation.
 * Unbinding posts a Command to the Controller singleton along with this object's handler, which
 * later receives the reply keyed by msg.what. The context is shared by every intent, toast and
 * dialog.
 */
package com.sydedex.chexingtong.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.chexingtong.activity.ModifyPasswordActivity;
import com.sydedex.chexingtong.activity.PersonalCenterActivity;
import com.sydedex.chexingtong.activity.R;
import com.sydedex.chexingtong.activity.TerminalNumberActivity;
import com.sydedex.chexingtong.contorller.Command;
import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.response.CommonResponseBean;
import com.sydedex.chexingtong.net.response.VersionResponseBean;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.SystemUtils;
import com.sydedex.chexingtong.widget.AppUpdate;
import com.sydedex.chexingtong.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

public class SystemConfig implements View.OnClickListener{
	private Context context;
    private RelativeLayout mUnbindRL;
    private RelativeLayout mModifyPasswordRL;
    private RelativeLayout mPersonalCenterRL;
    private RelativeLayout mAboutUsRL;
    private RelativeLayout mTerminalNumberRL;
    private RelativeLayout mVersioncCheckRL;
    private Button mExitAppBtn;
    private LinearLayout layout;
    private ImageView mCheckUpdateIV;
    private AppUpdate mUpdate; 
	/**
	 * Nothing is looked up here; the layout must already contain the settings views that init
	 * finds by id.
	 */
	public SystemConfig(LinearLayout layout,Context context){
		this.layout = layout;
		this.context = context;
	}
	/**
	 * Call this once before the panel can be clicked, since it fills the view fields and creates
	 * the AppUpdate helper used by the update case of onClick.
	 */
	public void init(){
		mModifyPasswordRL = (RelativeLayout)layout.findViewById(R.id.modify_password_rl);
		mPersonalCenterRL = (RelativeLayout)layout.findViewById(R.id.personal_center_rl);
		mTerminalNumberRL = (RelativeLayout)layout.findViewById(R.id.terminal_number_rl);
		mCheckUpdateIV = (ImageView)layout.findViewById(R.id.new_version_iv);
		mUnbindRL = (RelativeLayout)layout.findViewById(R.id.unbind_rl);
		mAboutUsRL = (RelativeLayout)layout.findViewById(R.id.about_us_rl);
		mVersioncCheckRL = (RelativeLayout)layout.findViewById(R.id.versions_update_rl);
		mExitAppBtn = (Button)layout.findViewById(R.id.exit_app_btn);
		
		mModifyPasswordRL.setOnClickListener(this);
		mPersonalCenterRL.setOnClickListener(this);
		mAboutUsRL.setOnClickListener(this);
		mVersioncCheckRL.setOnClickListener(this);
		// The version row keeps its listener but is hidden, so the update case can only fire once
		// something shows the row again.
		mVersioncCheckRL.setVisibility(View.GONE);
		mExitAppBtn.setOnClickListener(this);
		mTerminalNumberRL.setOnClickListener(this);
		mUnbindRL.setOnClickListener(this);
		mUpdate = new AppUpdate(context);
		SharedPreferencesUtil.getInstance(context).readVersion();
	}
	
	@Override
	public void onClick(View v) {
		// Ids without a case do nothing, and the terminal-number and unbind rows send no analytics
		// event.
		switch(v.getId()){
		case R.id.modify_password_rl:
			MobclickAgent.onEvent(context, "Modify_Password_Click");
			toModifyPassword();
			break;
		case R.id.personal_center_rl:
			MobclickAgent.onEvent(context, "Personal_Center_Click");
			showPersonalCenter();
			break;
		case R.id.about_us_rl:
			MobclickAgent.onEvent(context, "About_Us_Click");
			toAboutUs();
			break;
		case R.id.versions_update_rl:
			MobclickAgent.onEvent(context, "Update_Click");
			mUpdate.addCmd(true);
			break;
		case R.id.terminal_number_rl:
			showTerminalNumber();
			break;
		case R.id.unbind_rl:
			unbindDevice();
			break;
		case R.id.exit_app_btn:
			MobclickAgent.onEvent(context, "Exit_App_Click");
			exit();
			break;
		}
	}

	/**
	 * The request runs asynchronously. Its reply reaches handler under Constant.UNBIND, the same
	 * code passed here, with the stored IMEI as the request parameter.
	 */
	private void unbindDevice(){
		Command cmd = new Command(Constant.UNBIND,handler);
        cmd._param = SharedPreferencesUtil.getInstance(context).readImei();
        Controller.getInstance().addCommand(cmd);
	}
	private void showTerminalNumber(){
		Intent intent = new Intent();
		intent.setClass(context, TerminalNumberActivity.class);
		context.startActivity(intent);
	}
	private void showPersonalCenter(){
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		context.startActivity(intent);
	}
	private void toModifyPassword() {
		Intent modifyIntent = new Intent(context,
				ModifyPasswordActivity.class);
		context.startActivity(modifyIntent);
	}

	private void toAboutUs() {
		
	}
	
	/**
	 * Builds a white text view of size 20 as the dialog body; the app only closes when
	 * onClickListener fires.
	 */
	private void exit(){
		TextView view = new TextView(context);
		view.setTextColor(Color.WHITE);
		view.setTextSize(20.0f);
		view.setPadding(20,20, 0, 20);
		view.setText("确定退出系统?");
		PromptDialog.show(context, null, onClickListener, view);
	}
	 /**
	  * Ignores which button was pressed: it dismisses the dialog, then shuts the app down through
	  * SystemUtils.exitSystem.
	  */
	 DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             dialog.dismiss();
             SystemUtils.exitSystem(context);
         }
     };
     
 	/**
 	 * Callback for Commands posted with this handler. msg.obj is the finished Command, whose
 	 * _isSuccess and _resData carry the outcome.
 	 */
 	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
            // For a version reply, a null body shows the generic error and returns before
            // _isSuccess is read. A FAILURE shows the server message, and any other outcome is
            // silent.
            if (msg.what == Constant.VERSION_CHECK) {
                Command cmd = (Command)msg.obj;
                VersionResponseBean bean = (VersionResponseBean) cmd._resData;
                if (bean == null) {
                    Toast.makeText(context,context.getResources().getString(R.string.getDataError), Toast.LENGTH_LONG).show();
                    return;
                }
                switch (cmd._isSuccess) {
                     case Constant.FAILURE:
                         Toast.makeText(context, bean.getMsg(), Toast.LENGTH_LONG).show();
                         break;
                     default:
                         break;
                }
            }else if(msg.what == Constant.UNBIND){
            	Command cmd = (Command)msg.obj;
            	CommonResponseBean bean = (CommonResponseBean)cmd._resData ;
            	switch(cmd._isSuccess){
            	case Constant.SUCCESS:
            		Toast.makeText(context, "成功解除绑定，请重新登录！", Toast.LENGTH_LONG).show();
            		SharedPreferencesUtil.getInstance(context).clearCacheData();
            		SystemUtils.exitSystem(context);
            		break;
            	case Constant.FAILURE:
            		Toast.makeText(context, bean == null
            				? context.getResources().getString(R.string.getDataError)
            				: bean.getMsg(), Toast.LENGTH_LONG).show();
                    break;
            	}
            }
        };
    };
}
