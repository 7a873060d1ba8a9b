/*
 * Reads the installed version name from the package manager, returning null when the lookup fails.
 * Exiting closes every screen through ActivityStackManage, then stops the Controller's worker
 * threads.
 */
package com.sydedex.chexingtong.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.sydedex.chexingtong.contorller.Controller;

public class SystemUtils {

	/**
	 * 当前应用的版本名(versionName)
	 */
	public static String getSystemVersonName(Context context) {
		// Stays null if the package lookup throws, so callers must handle a null name.
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 退出系统：关闭所有界面并停止后台命令线程。The process itself is left running.
	 */
	public static void exitSystem(Context context) {
		ActivityStackManage.getInstance().finishAllActivity();
		Controller.getInstance().destroyAllThread();
	}
}
