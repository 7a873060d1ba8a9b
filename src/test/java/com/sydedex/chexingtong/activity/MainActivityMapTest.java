/*
 * Drives MainActivity's map screen under Robolectric against the shared test server, covering the
 * vehicle's latest fix, a fix without coordinates, choosing and playing back a recorded trip, a
 * day without trips, the zoom buttons and the map-type panel. Every test logs in through
 * ScreenHelper and then polls with waitUntil or waitForToast, because map data arrives
 * asynchronously. Playback is instead advanced deterministically by idling the main looper for
 * exact durations. The helpers look up markers by title and read TextViews by id. They also hand
 * picker activities' results back to MainActivity, so the assertions only inspect the map model
 * and view state.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.activity.dialog.DatePopupWindow;
import com.sydedex.chexingtong.activity.dialog.TimeNodePopupWindow;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMapTest {

	@BeforeClass
	public static void server() throws Exception {
		ScreenHelper.startServer();
	}

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	/**
	 * Reads the map model behind the MapView, so tests can inspect markers, polylines and the
	 * camera directly.
	 */
	private static AMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.location_map_id)).getMap();
	}

	/**
	 * Linear search over the markers currently on screen. It returns null when no marker has the
	 * title, which lets waitUntil poll it until the vehicle marker appears.
	 */
	private static Marker marker(AMap map, String title) {
		for (Marker marker : map.getMapScreenMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void locationShowsTheVehicleAtItsLatestFix() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		AMap map = map(main);
		// The fix arrives asynchronously after login, so reading the marker any earlier would give
		// null.
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		Marker vehicle = marker(map, "车辆位置");
		assertEquals(39.94, vehicle.getPosition().latitude, 1e-9);
		assertEquals(116.355, vehicle.getPosition().longitude, 1e-9);
		View window = vehicle.getInfoWindowView();
		assertEquals("车辆位置", text(window, R.id.title));
		assertEquals("时间：2026-12-11 17:58:00", text(window, R.id.time));
		assertEquals("地址：西直门桥", text(window, R.id.snippet));
		// The camera is expected to be centred on the fix, so its latitude equals the marker's.
		assertEquals(39.94, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void fixWithoutCoordinatesSaysNoData() throws Exception {
		// The name and IMEI are made unique from the clock, so registering through gate code 90001
		// never collides with an earlier run. The IMEI is "73" plus the millis zero-padded to 14
		// digits, 16 characters in all.
		String name = "maptest" + System.currentTimeMillis();
		String imei = "73" + String.format("%014d", System.currentTimeMillis());
		JSONObject req = new JSONObject().put("sim", "13900000000").put("imei", imei).put("loginName", name)
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("username", "m").put("sex", "1");
		assertEquals("0", ScreenHelper.gate("90001", req).getString("code"));
		MainActivity main = ScreenHelper.login(name, "123456");
		ScreenHelper.waitForToast("没有位置数据");
		// Idles one more second after the toast, so any late map update would already have run
		// before the map is checked to be empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(map(main).getMapScreenMarkers().isEmpty());
	}

	/** Opens the picker MainActivity started, clicks the row and hands its result back. */
	private static void pick(MainActivity main, Class<? extends Activity> cls, int row, String label) {
		// MainActivity starts the picker asynchronously, so this waits until an intent has been
		// recorded before taking it.
		ScreenHelper.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Builds the picker from the very intent MainActivity started, so it sees the extras it
		// was given.
		Activity picker = Robolectric.buildActivity(cls, started).setup().get();
		View item = ((ViewGroup) picker.findViewById(R.id.track_date_content_id)).getChildAt(row);
		assertEquals(label, text(item, R.id.more_item_text_id));
		item.findViewById(R.id.lin_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		// receiveResult hands the picker's result code and intent to MainActivity's
		// onActivityResult, in place of the framework's return path.
		shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Advances the paused main looper by exactly millis. Every playback tick due in that window
	 * runs and none later, which is what makes the progress counts exact.
	 */
	private static void play(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void trackPlaybackOfAChosenTrip() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		AMap map = map(main);
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		main.findViewById(R.id.main_to_track_id).performClick();
		pick(main, DatePopupWindow.class, 1, "2026-12-10");
		pick(main, TimeNodePopupWindow.class, 0, "08:05:00-->08:41:00");
		// The route polyline exists only after the trip's points have loaded.
		ScreenHelper.waitUntil(() -> !map.getPolylines().isEmpty());
		assertEquals("2026-12-10", text(main.getWindow().getDecorView(), R.id.select_date_id));
		assertEquals("08:05:00-->08:41:00", text(main.getWindow().getDecorView(), R.id.select_time_node_id));
		Polyline route = map.getPolylines().get(0);
		assertEquals(10, route.getPoints().size());
		assertEquals(39.997, route.getPoints().get(0).latitude, 1e-9);
		assertEquals(39.908, route.getPoints().get(9).latitude, 1e-9);
		// The two markers sit on the route's first and last points.
		assertEquals(2, map.getMapScreenMarkers().size());
		assertEquals(route.getPoints().get(0), map.getMapScreenMarkers().get(0).getPosition());
		assertEquals(route.getPoints().get(9), map.getMapScreenMarkers().get(1).getPosition());

		ProgressBar progress = (ProgressBar) main.findViewById(R.id.stack_progress_id);
		Button pause = (Button) main.findViewById(R.id.stack_speed_pouse);
		assertEquals(10, progress.getMax());
		// After one second, 2 of the 10 points are covered. The covered part is a second polyline,
		// in a different colour, over the full route, and the camera follows the newest covered
		// point.
		play(1000);
		assertEquals(2, progress.getProgress());
		assertEquals(2, map.getPolylines().size());
		Polyline covered = map.getPolylines().get(1);
		assertEquals(route.getPoints().subList(0, 2), covered.getPoints());
		assertTrue(covered.getColor() != route.getColor());
		assertEquals(route.getPoints().get(1), map.getCameraPosition().target);

		// Pausing stops the ticks: two idle seconds leave progress at 2. The button label toggles
		// between the play and pause texts.
		pause.performClick();
		assertEquals("播放", pause.getText().toString());
		play(2000);
		assertEquals(2, progress.getProgress());
		pause.performClick();
		assertEquals("暂停", pause.getText().toString());
		// At the raised speed, 750 ms cover two more points (2 to 4).
		main.findViewById(R.id.stack_speed_up).performClick();
		play(750);
		assertEquals(4, progress.getProgress());
		// After two slowdowns, the next tick arrives within 250 ms (progress 5) and the one after
		// exactly a second later. 999 ms leave progress at 5 and one more ms gives 6, which pins
		// the slowed step to 1000 ms.
		main.findViewById(R.id.stack_speed_down).performClick();
		main.findViewById(R.id.stack_speed_down).performClick();
		play(250);
		assertEquals(5, progress.getProgress());
		play(999);
		assertEquals(5, progress.getProgress());
		play(1);
		assertEquals(6, progress.getProgress());
		assertEquals(2, map.getPolylines().size());
		assertEquals(route.getPoints().get(5), map.getCameraPosition().target);
		// Four more one-second ticks reach the last point (6 to 10), so the covered line equals
		// the whole route.
		play(4000);
		assertEquals(10, progress.getProgress());
		assertEquals(route.getPoints(), map.getPolylines().get(1).getPoints());
		assertEquals(route.getPoints().get(9), map.getCameraPosition().target);

		// Stop resets progress to 0, removes the covered line and returns the camera to the start.
		// Two idle seconds then advance nothing.
		main.findViewById(R.id.stack_sotp_btn).performClick();
		play(2000);
		assertEquals(0, progress.getProgress());
		assertEquals(1, map.getPolylines().size());
		assertEquals(route.getPoints().get(0), map.getCameraPosition().target);

		// Back during playback leaves track mode: the route, its markers and the progress bar view
		// are all removed.
		main.onBackPressed();
		assertTrue(map.getPolylines().isEmpty());
		assertTrue(map.getMapScreenMarkers().isEmpty());
		assertNull(main.findViewById(R.id.stack_progress_id));

		// after a playback the location tab hides the bar; back then asks to exit and keeps the vehicle
		main.findViewById(R.id.main_to_track_id).performClick();
		pick(main, DatePopupWindow.class, 1, "2026-12-10");
		pick(main, TimeNodePopupWindow.class, 0, "08:05:00-->08:41:00");
		ScreenHelper.waitUntil(() -> main.findViewById(R.id.stack_progress_id) != null);
		main.findViewById(R.id.main_to_location_id).performClick();
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		// Keeps the latest dialog, so the check below can tell a newly shown exit dialog from an
		// older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit != before && exit.isShowing());
		assertEquals("确定退出系统?", ((TextView) shadowOf(exit).getView()).getText().toString());
		// The exit prompt leaves the vehicle marker in place.
		assertTrue(marker(map, "车辆位置") != null);
	}

	@Test
	public void dayWithoutTripsAndLaterVisitsOfTheTrackTab() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		AMap map = map(main);
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		main.findViewById(R.id.main_to_track_id).performClick();
		ScreenHelper.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent dates = shadowOf(main).getNextStartedActivity();
		// Returns a date result directly, with result code 505 and the select_date extra, instead
		// of building the date picker.
		shadowOf(main).receiveResult(dates, 505, new Intent().putExtra("select_date", "2026-12-09"));
		ScreenHelper.waitForToast("当天没有行车轨迹！");
		// When the chosen day has no trips, no time-node picker is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.main_to_location_id).performClick();
		main.findViewById(R.id.main_to_track_id).performClick();
		ScreenHelper.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// On a later visit, the date picker receives the trip dates as a serializable list in the
		// track_date extra, newest first.
		ArrayList<?> list = (ArrayList<?>) shadowOf(main).getNextStartedActivity()
				.getSerializableExtra("track_date");
		assertEquals(Arrays.asList("2026-12-11", "2026-12-10"), list);
	}

	/**
	 * Sends a down and an up event at the same instant at (1,1), then drains the looper so the
	 * zoom is applied before the caller asserts.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric records which drawable resource a background was created from, so backgrounds
	 * are compared by resource id.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void zoomButtonsGreyOutAtTheLimits() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		AMap map = map(main);
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		ImageButton in = (ImageButton) main.findViewById(R.id.amap_zoomin_ib);
		ImageButton out = (ImageButton) main.findViewById(R.id.amap_zoomout_ib);
		float max = map.getMaxZoomLevel();
		float min = map.getMinZoomLevel();
		float zoom = map.getCameraPosition().zoom;
		// Touches zoom-in until one step below the maximum. With zoom 10 and max 20, i runs 1 to
		// 9, giving nine touches and leaving 19.
		for (int i = 1; i < max - zoom; i++) {
			touch(in);
		}
		assertEquals(max - 1, map.getCameraPosition().zoom, 0);
		assertTrue(in.isClickable());
		// The last step reaches the maximum. There zoom-in becomes unclickable and shows its
		// greyed drawable, while zoom-out keeps its selector.
		touch(in);
		assertEquals(max, map.getCameraPosition().zoom, 0);
		assertFalse(in.isClickable());
		assertEquals(R.drawable.ic_zoomin_on_use, background(in));
		assertEquals(R.drawable.selector_amap_zoomout, background(out));

		// max - min touches of zoom-out bring the camera from the maximum down to the minimum.
		for (int i = 0; i < max - min; i++) {
			touch(out);
		}
		assertEquals(min, map.getCameraPosition().zoom, 0);
		assertTrue(in.isClickable());
		assertEquals(R.drawable.selector_amap_zoomin, background(in));
		assertFalse(out.isClickable());
		assertEquals(R.drawable.ic_zoomout_on_use, background(out));
		// At the minimum, the zoom-out touch changes nothing, so one zoom-in lands exactly on min
		// + 1.
		touch(out);
		touch(in);
		assertEquals(min + 1, map.getCameraPosition().zoom, 0);
		assertTrue(out.isClickable());
	}

	/**
	 * Waits until the latest popup differs from before, so a reopened panel is not mistaken for
	 * the one shown earlier.
	 */
	private static PopupWindow openRadar(MainActivity main, PopupWindow before) {
		main.findViewById(R.id.show_traffic_radar_ib).performClick();
		ScreenHelper.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void mapTypeIsSwitchedAndRemembered() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		AMap map = map(main);
		ScreenHelper.waitUntil(() -> marker(map, "车辆位置") != null);
		PopupWindow radar = openRadar(main, null);
		View content = radar.getContentView();
		// 2D is the initial selection.
		assertEquals(R.drawable.ic_2d_map_pressed, background(content.findViewById(R.id.twod_map_ib)));

		content.findViewById(R.id.satellite_map_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		// 3D is the normal map type with the camera tilted, and the choice is stored in
		// preferences as "3DMap".
		content.findViewById(R.id.thered_map_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
		assertTrue(map.getCameraPosition().tilt > 0);
		assertEquals("3DMap", SharedPreferencesUtil.getInstance(main).readMapType());
		// Returning to 2D flattens the tilt back to 0.
		content.findViewById(R.id.twod_map_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map.getCameraPosition().tilt, 0);
		content.findViewById(R.id.satellite_map_ib).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		content.findViewById(R.id.close_radar_ib).performClick();
		assertFalse(radar.isShowing());

		// The reopened panel marks the last choice, satellite, as pressed, and the map keeps that
		// type.
		content = openRadar(main, radar).getContentView();
		assertEquals(R.drawable.ic_satellite_map_pressed, background(content.findViewById(R.id.satellite_map_ib)));
		assertEquals(R.drawable.ic_2d_map_normal, background(content.findViewById(R.id.twod_map_ib)));
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
	}
}
