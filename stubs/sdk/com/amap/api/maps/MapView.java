/*
 * Stand-in for the AMap SDK's map view: no map renderer here; a plain View that holds the map
 * (AMap), tells it when it is loaded, and passes taps on to it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The map is ready once the caller has set it up: its loaded listener is told later. */
	public void onCreate(Bundle savedInstanceState) {
		map.handler.post(new Runnable() {
			@Override
			public void run() {
				if (map.mapLoadedListener != null) {
					map.mapLoadedListener.onMapLoaded();
				}
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		// nothing renders here, so nothing to resume
	}

	public void onPause() {
		// nothing renders here, so nothing to pause
	}

	public void onSaveInstanceState(Bundle outState) {
		// the map is rebuilt by its caller, as at first start
	}

	public void onDestroy() {
		map.handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Every lift of a finger counts as a tap in this stub; the SDK view also pans and
			// zooms on drags and pinches.
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
