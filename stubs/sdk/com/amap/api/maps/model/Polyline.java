/*
 * Stand-in for the AMap SDK's polyline: no map renderer here; keeps its points and colour
 * and is visible while it is on the map.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
	private final AMap map;
	private final List<LatLng> points;
	private final int color;
	private boolean visible = true;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		color = options.color;
	}

	public void remove() {
		visible = false;
		map.getPolylines().remove(this);
	}

	public boolean isVisible() {
		return visible;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
