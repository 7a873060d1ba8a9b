/*
 * Stand-in for the AMap SDK's marker image factory: no map renderer here; makes a
 * BitmapDescriptor that keeps the resource id.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Keeps the id only; the SDK decodes the image.
		return new BitmapDescriptor(resourceId);
	}
}
