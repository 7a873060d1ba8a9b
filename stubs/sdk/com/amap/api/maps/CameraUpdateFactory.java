/*
 * Stand-in for the AMap SDK's camera update factory: no map renderer here; makes the
 * CameraUpdate changes AMap applies (centre and zoom, zoom steps, fit to bounds, tilt).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate update = new CameraUpdate();
		update.target = target;
		update.zoom = zoom;
		return update;
	}

	public static CameraUpdate zoomIn() {
		CameraUpdate update = new CameraUpdate();
		update.zoomBy = 1;
		return update;
	}

	public static CameraUpdate zoomOut() {
		CameraUpdate update = new CameraUpdate();
		update.zoomBy = -1;
		return update;
	}

	/** Centres on the bounds at the largest zoom that shows them with padding pixels to spare. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate update = new CameraUpdate();
		update.bounds = bounds;
		update.padding = padding;
		return update;
	}

	/** Sets the tilt in degrees; the map keeps it between 0 and its greatest tilt. */
	public static CameraUpdate changeTilt(float tilt) {
		CameraUpdate update = new CameraUpdate();
		update.tilt = tilt;
		return update;
	}
}
