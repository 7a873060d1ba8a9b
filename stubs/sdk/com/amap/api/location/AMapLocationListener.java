/*
 * Stand-in for the AMap SDK's location listener: an android LocationListener that is also
 * given AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
