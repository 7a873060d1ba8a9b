/*
 * Stand-in for the date-wheel helper's screen size (com.widget.time, not served).
 */
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {
	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** Height of the screen in pixels. */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
