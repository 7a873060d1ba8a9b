/*
 * Stand-in for the AMap SDK's polyline options: no map renderer here; keeps the points and
 * colour; the width only changes the drawing and is dropped.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		// Ignored here; the SDK draws the line this wide.
		return this;
	}
}
