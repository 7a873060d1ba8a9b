/*
 * Stand-in for the AMap SDK's UI settings: no map renderer here, so no controls are drawn;
 * keeps whether the zoom controls are wanted.
 */
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		// Only kept here; the SDK shows or hides the zoom buttons.
		zoomControlsEnabled = enabled;
	}
}
