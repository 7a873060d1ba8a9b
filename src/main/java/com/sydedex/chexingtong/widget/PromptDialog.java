/*
 * One static call builds and shows the dialog at once and keeps no reference to it, so callers
 * read any input from the view they passed, inside their positive-button listener.
 */
package com.sydedex.chexingtong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框：显示给定的视图，"确定" 交给调用者的监听，"取消" 关闭对话框
 */
public class PromptDialog {

	public static void show(Context context, String title,
			DialogInterface.OnClickListener listener, View view) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
