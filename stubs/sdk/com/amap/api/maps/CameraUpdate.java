/*
 * Stand-in for the AMap SDK's camera update: no map renderer here; holds the change that
 * AMap applies to its camera (made by CameraUpdateFactory).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	LatLng target;
	float zoom = Float.NaN;
	float zoomBy;
	float tilt = Float.NaN;
	LatLngBounds bounds;
	int padding;

	CameraUpdate() {
	}
}
