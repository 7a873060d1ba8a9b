/*
 * Stand-in for the AMap SDK's location manager: location is a device, and there is none
 * here: no provider is enabled and no fix is ever given to a listener.
 */
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public boolean isProviderEnabled(String provider) {
		return false;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		// no fix to give here
	}

	public void removeUpdates(AMapLocationListener listener) {
		// no updates were ever sent
	}

	public void destory() {
		// holds nothing
	}
}
