/*
 * Stand-in for the Baidu map SDK's location manager: keeps the listeners that BMapManager's
 * start() gives an update.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	final List<LocationListener> listeners = new ArrayList<LocationListener>();

	MKLocationManager() {
	}

	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		// one update per start() here, so there is no interval to keep
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}
}
