/*
 * Stand-in for the AMap SDK's map controller: no map renderer here; keeps what is added
 * (markers, polylines) and the camera, and tells the listeners as a map does.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;
	private static final float MAX_TILT = 45f;
	/** Side of one map tile in pixels: the world is TILE * 2^zoom pixels wide. */
	private static final int TILE = 256;
	/** How near (dp) a tap must fall to a marker to hit it. */
	private static final float HIT_DP = 24f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	final Handler handler = new Handler(Looper.getMainLooper());
	OnMapLoadedListener mapLoadedListener;
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	// Opens on Beijing, as the app's traffic data does.
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Marker.showInfoWindow asks this adapter for the window's view. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	/** The markers on the map, in the order added (Marker.remove takes itself off). */
	public List<Marker> getMapScreenMarkers() {
		// Returns every marker ever added and not removed, on screen or not, as the live list,
		// where the SDK gives only the markers within the current screen.
		return markers;
	}

	/** The polylines on the map, in the order added (Polyline.remove takes itself off). */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
		for (Polyline polyline : new ArrayList<Polyline>(polylines)) {
			polyline.remove();
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void moveCamera(CameraUpdate update) {
		move(update);
	}

	/** The camera reaches its place when the animation ends, after this call returns. */
	public void animateCamera(final CameraUpdate update) {
		// In this stub the camera jumps in one step on the next main-looper turn, where the SDK
		// moves it over a stretch of frames.
		handler.post(new Runnable() {
			@Override
			public void run() {
				move(update);
			}
		});
	}

	public void setMapType(int type) {
		// Only kept here; no satellite imagery is drawn, unlike the SDK.
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only kept here; the SDK draws its live traffic layer on the map.
		trafficEnabled = enabled;
	}

	private void move(CameraUpdate update) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		float tilt = camera.tilt;
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest;
			LatLng ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			zoom = zoomToFit(update.bounds, update.padding);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		zoom += update.zoomBy;
		if (!Float.isNaN(update.tilt)) {
			tilt = update.tilt;
		}
		camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)),
				Math.max(0f, Math.min(MAX_TILT, tilt)));
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/** The largest zoom at which the bounds fit the view less the padding on each side. */
	private float zoomToFit(LatLngBounds bounds, int padding) {
		int width = view.getWidth() - 2 * padding;
		int height = view.getHeight() - 2 * padding;
		if (width <= 0 || height <= 0) {
			// not laid out yet: fit one tile
			width = TILE;
			height = TILE;
		}
		double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
		double zoom = MAX_ZOOM;
		if (spanX > 0) {
			zoom = Math.min(zoom, log2(width / (TILE * spanX)));
		}
		if (spanY > 0) {
			zoom = Math.min(zoom, log2(height / (TILE * spanY)));
		}
		return (float) zoom;
	}

	/** A tap on the view: a marker near it is clicked, otherwise the map is. */
	void tap(float x, float y) {
		double world = TILE * Math.pow(2, camera.zoom);
		double centreY = mercatorY(camera.target.latitude);
		float hit = HIT_DP * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			LatLng p = marker.getPosition();
			double mx = (p.longitude - camera.target.longitude) / 360 * world + view.getWidth() / 2.0;
			double my = (mercatorY(p.latitude) - centreY) * world + view.getHeight() / 2.0;
			if (Math.hypot(mx - x, my - y) <= hit) {
				// a listener answering false leaves the default: the marker shows its window
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			double longitude = camera.target.longitude + (x - view.getWidth() / 2.0) / world * 360;
			double my = centreY + (y - view.getHeight() / 2.0) / world;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
			mapClickListener.onMapClick(new LatLng(latitude, longitude));
		}
	}

	/** Web Mercator: 0 at the north edge of the world, 1 at the south edge. */
	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(latitude);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
