/*
 * Base ActivityGroup that connects each screen to the shared Controller's waiting-dialog protocol.
 * onCreate registers _waitingHandler with Controller, inflates the progress view and pushes the
 * activity onto ActivityStackManage. onStart creates a CustomAlertDialog and adds its handler as a
 * looped UICommand. STARTWAITIG and STOPWAITING messages then show or hide the dialog and set the
 * global Constant.ISSHOWWAITING, which onBackPressed reads to cancel the pending command instead
 * of leaving the screen. Subclasses override cmdFinish to react when waiting stops.
 */
package com.sydedex.chexingtong.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.contorller.UICommand;
import com.sydedex.chexingtong.contorller.UIController;
import com.sydedex.chexingtong.utils.ActivityStackManage;
import com.sydedex.chexingtong.widget.CustomAlertDialog;

public class BaseActivity extends ActivityGroup {

	static LinearLayout container;
	protected CustomAlertDialog _dialog = null;

	protected boolean _isSetListener = false;
	protected boolean _isSetWaitingHandler = false;
	private TextView mMsgTV;
	public int currentPage;
	public boolean keyBack;
	public boolean isPouse;
	private View view;
	public RelativeLayout relativeLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must take effect before any setContentView, so subclasses call super.onCreate before
		// setting their layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!_isSetWaitingHandler) {
			_isSetWaitingHandler = true;
			Controller.getInstance().set_activityHandler(_waitingHandler, this);
		}
		// Inflated once and reused as the dialog content each time waiting starts.
		view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		mMsgTV = (TextView) view.findViewById(R.id.dialog_msg);
		getDeviceDensity();
		ActivityStackManage.getInstance().push(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initWaitDialog();
	}

	protected void initWaitDialog() {
		// The dialog and its loop command are created only once per instance, but the key listener
		// below is replaced on every onStart, which resets its press counter.
		if (_dialog == null) {
			_dialog = new CustomAlertDialog(this);
			UICommand uiCmd = new UICommand(_dialog.handler, Constant.UPDATEWAITING);
			UIController.getInstance().addLoopCommand(uiCmd);
		}
		// 为dialog设置返回键事件
		_dialog.setOnKeyListener(new OnKeyListener() {
			// Counts back presses while the dialog is up: presses 2, 4 and so on hide it, cancel
			// the command and call onBackPressed. Because ISSHOWWAITING is cleared first, that
			// call takes the super path and leaves the screen; odd presses do nothing.
			int index = 0;
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK ) {
					//防止误点返回键，需要再次点击两次
					index++;
					if(index%2==0){
						keyBack = true;
							_dialog.hide();
							Constant.ISSHOWWAITING = false;
							Controller.getInstance().cancelCmd();
							onBackPressed();					
					}

				}
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Removed from the activity stack before teardown.
		ActivityStackManage.getInstance().removeActivity(this);
		super.onDestroy();
		if (_dialog != null)
			_dialog.dismiss();
		_dialog = null;
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected Handler _waitingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.STARTWAITIG) {
				if (_dialog != null) {
					int waitingResId = msg.arg1;
					// arg1 carries a string resource id; 0 and -1 mean none was given, so the
					// default loading text is used.
					if (waitingResId == 0 || waitingResId == -1) {
						mMsgTV.setText("数据加载中...");
					}else{
						mMsgTV.setText(waitingResId);
					}
					Constant.ISSHOWWAITING = true;
					_dialog.show();
					// The window content is replaced after show() on every start message.
					_dialog.getWindow().setContentView(view);
				}
			} else if (msg.what == Constant.STOPWAITING) {
				if(_dialog!=null){
					Constant.ISSHOWWAITING = false;
					_dialog.hide();
					// Subclass hook, reached only when a dialog exists to hide.
					cmdFinish();
				}
			}
		}
	};

	public void onBackPressed() {
		// While waiting, back only cancels the running command and keeps the activity open.
		if(Constant.ISSHOWWAITING){
			_dialog.hide();
			Constant.ISSHOWWAITING = false;
			Controller.getInstance().cancelCmd();
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * cmdFinish 方法的描述：子类实现此方法
	 */
	public void cmdFinish() {

	}

	protected void getDeviceDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	protected void onResume() {
		super.onResume();
	}
	
	protected void onPause() {
		isPouse = true;
		super.onPause();
	}

	
}
