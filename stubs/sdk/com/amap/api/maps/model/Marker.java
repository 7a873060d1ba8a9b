/*
 * Stand-in for the AMap SDK's marker: no map renderer here; keeps its place and text on the
 * map, and its info window, whose view it asks of the map's InfoWindowAdapter.
 */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private View infoWindow;
	private boolean shown;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		// Only getInfoWindow is asked in this stub; the SDK falls back to getInfoContents and then
		// its default window when that gives null.
		infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
		shown = true;
	}

	public void hideInfoWindow() {
		infoWindow = null;
		shown = false;
	}

	public boolean isInfoWindowShown() {
		return shown;
	}

	/** The view of the info window while it is shown, else null. */
	public View getInfoWindowView() {
		return infoWindow;
	}

	public void remove() {
		hideInfoWindow();
		map.getMapScreenMarkers().remove(this);
	}
}
