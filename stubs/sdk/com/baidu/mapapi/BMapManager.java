/*
 * Stand-in for the Baidu map SDK's manager: no key service and no location device here;
 * start() gives each registered location listener one update, later on the main looper.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	/** Every answer of this manager and its searches comes through here, after the call. */
	final Handler handler = new Handler(Looper.getMainLooper());
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Context context) {
	}

	public void init(String key, MKGeneralListener listener) {
		// no key service here: nothing to check, nothing to report
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public void start() {
		// One update and no more in this stub; the real manager keeps sending fixes until stop().
		handler.post(new Runnable() {
			@Override
			public void run() {
				// no device here: the update carries no position, only its time
				Location location = new Location("baidu");
				location.setTime(System.currentTimeMillis());
				for (LocationListener listener : locationManager.listeners.toArray(new LocationListener[0])) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	/** Drops every answer not yet given. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
