/*
 * Stand-in for the AMap SDK's marker image: no map renderer here; keeps the drawable
 * resource the image comes from.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
