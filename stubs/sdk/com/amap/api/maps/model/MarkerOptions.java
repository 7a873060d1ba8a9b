/*
 * Stand-in for the AMap SDK's marker options: no map renderer here; keeps where the marker
 * stands, its text and its images; what only changes its drawing is taken and dropped.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	final ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons.clear();
		icons.add(icon);
		return this;
	}

	/** The frames of an animated marker. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons.clear();
		this.icons.addAll(icons);
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		// Ignored here, as are perspective, draggable and period; the SDK uses them for drawing
		// and dragging.
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	/** Frames between images of an animated marker. */
	public MarkerOptions period(int period) {
		return this;
	}
}
