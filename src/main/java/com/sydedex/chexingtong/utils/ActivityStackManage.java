/*
 * Lazily created singleton holding live activities in the order they were pushed, so
 * finishAllActivity can close them newest first. java.util.Stack synchronizes its own methods, but
 * the copy-and-clear sequence is not atomic.
 */
package com.sydedex.chexingtong.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面栈：BaseActivity 在创建时入栈，销毁时出栈
 */
public class ActivityStackManage {
	private static ActivityStackManage activityStackManage = null;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityStackManage() {
	}

	public static synchronized ActivityStackManage getInstance() {
		if (activityStackManage == null) {
			activityStackManage = new ActivityStackManage();
		}
		return activityStackManage;
	}

	public void push(Activity activity) {
		activityStack.push(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes the first matching entry; an activity not in the stack leaves it unchanged.
		activityStack.remove(activity);
	}

	/**
	 * 关闭栈中所有界面。A copy is walked, since a finishing activity removes itself from the
	 * stack.
	 */
	public void finishAllActivity() {
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
		// Cleared after the loop, since finish only requests closing and the removals may come
		// later.
		activityStack.clear();
	}
}
