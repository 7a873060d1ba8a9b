/*
 * Stand-in for the AMap SDK's camera position: where the map looks (target), how near
 * (zoom level) and how tilted (degrees).
 */
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;

	public CameraPosition(LatLng target, float zoom, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
	}
}
