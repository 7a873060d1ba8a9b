/*
 * Exercises the traffic radar panel and the screens it opens, against the test server. The tests
 * cover the start-up traffic download, choosing a city, hot roads, hot business areas, information
 * boards, and failure and retry while the server is unreachable. Most tests need the download
 * written to traffic_info.xml on the SD path, so login and startDownload wait for it first.
 * Activities started from the panel are never launched by the framework. Instead, next takes each
 * started intent, checks its target class and builds that activity with Robolectric. Lists are
 * read through their adapters.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydedex.chexingtong.MyApplication;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.parers.TrafficInfo;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.Util;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficRadarTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ScreenHelper.startServer();
	}

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	/** Waits for MyApplication's start-up download: the screens read the file it writes. */
	private static TrafficInfo startDownload() {
		final MyApplication app = MyApplication.getIntance();
		final File file = new File(Util.getSDPath(app) + "/traffic_info.xml");
		// Each poll asks the application to read the file once it has content, and polling stops
		// when takeTraffinInfo yields data. The final call hands that data back.
		ScreenHelper.waitUntil(() -> {
			if (file.length() > 0) {
				app.getTrafficInfo();
			}
			return app.takeTraffinInfo() != null;
		});
		return app.takeTraffinInfo();
	}

	/** Logs in with the demo account, the located city saved first (null: none). */
	private static MainActivity login(String city) {
		startDownload();
		if (city != null) {
			// The city has to be saved before login so the radar opens on it. Passing null saves
			// none and exercises the fallback.
			SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveCurrCity(city);
		}
		return ScreenHelper.login("demo", "123456");
	}

	/** Clicks the radar button and waits until the window has its city. */
	private static View openRadar(MainActivity main) {
		main.findViewById(R.id.show_traffic_radar_ib).performClick();
		// The panel counts as ready once a popup exists and the latest dialog, shown while the
		// city loads, has closed.
		ScreenHelper.waitUntil(() -> radar() != null && !ShadowDialog.getLatestDialog().isShowing());
		return radar().getContentView();
	}

	private static PopupWindow radar() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Takes the next intent started from from, checks its target class and builds that activity
	 * from the intent, so its extras arrive as in a real launch.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Adapters are set only after an asynchronous load, so callers wait for one before counting
	 * rows.
	 */
	private static ListView loadedList(Activity activity, int id) {
		final ListView list = (ListView) activity.findViewById(id);
		ScreenHelper.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String item(ListView list, int position) {
		// Renders the row without a recycled view, just to read its name.
		return text(list.getAdapter().getView(position, null, list), R.id.item_name_tv);
	}

	@Test
	public void appStartDownloadsTrafficData() {
		TrafficInfo info = startDownload();
		// Three public cities. The first hot-list entry is a city with its first hot road.
		assertEquals(3, info.getPublicCitys().getCityList().size());
		assertEquals("北京", info.getHotList().get(0).getKey().getName());
		assertEquals("东三环", info.getHotList().get(0).getHotRoads().get(0).getName());
	}

	@Test
	public void changeCityBeforeTheDownloadListsNoCity() {
		File file = new File(Util.getSDPath(MyApplication.getIntance()) + "/traffic_info.xml");
		// Waits until the download has written the file, then deletes it.
		ScreenHelper.waitUntil(() -> file.length() > 0);
		assertTrue(file.delete());
		ChangeCityActivity change = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		// With the file gone the city list is empty, which shows ChangeCityActivity reads its
		// cities from that file.
		assertEquals(0, ((ListView) change.findViewById(R.id.citys_lv)).getCount());
	}

	@Test
	public void savedCityChangeCityAndClose() {
		View radar = openRadar(login("上海市"));
		// The saved name "上海市" is matched and shown as "上海".
		assertEquals("上海", text(radar, R.id.curr_city_tv));
		MainActivity main = (MainActivity) radar.getContext();

		radar.findViewById(R.id.change_city_rl).performClick();
		ChangeCityActivity change = next(main, ChangeCityActivity.class);
		ListView cities = (ListView) change.findViewById(R.id.citys_lv);
		assertEquals(3, cities.getCount());
		assertEquals("广州", text(cities.getAdapter().getView(2, null, cities), R.id.city_name_tv));
		// Choosing row 2 finishes ChangeCityActivity and updates the open panel's city label
		// without reopening the panel.
		shadowOf(cities).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(change.isFinishing());
		assertEquals("广州", text(radar, R.id.curr_city_tv));
		radar.findViewById(R.id.hot_road_rl).performClick();
		// Hot-road launches carry the chosen city's code in the adCode extra.
		assertEquals("440100", shadowOf(main).getNextStartedActivity().getStringExtra("adCode"));

		radar.findViewById(R.id.close_radar_ib).performClick();
		assertFalse(radar().isShowing());
	}

	@Test
	public void hotRoadsAndRoadDetail() {
		View radar = openRadar(login("上海市"));
		radar.findViewById(R.id.hot_road_rl).performClick();
		HotRoadActivity roads = next((Activity) radar.getContext(), HotRoadActivity.class);
		ListView list = loadedList(roads, R.id.hot_road_lv);
		assertEquals(2, list.getCount());
		assertEquals("南北高架", item(list, 1));

		shadowOf(list).performItemClick(1);
		HotRoadAndBus detail = next(roads, HotRoadAndBus.class);
		final TextView content = (TextView) detail.findViewById(R.id.hot_content_tv);
		// The road detail text is loaded asynchronously, so this waits for it to be filled.
		ScreenHelper.waitUntil(() -> content.length() > 0);
		assertEquals("南北高架", text(detail.getWindow().getDecorView(), R.id.hot_name_tv));
		assertEquals("南北高架双向畅通，共和新路立交附近车多。", content.getText().toString());
	}

	@Test
	public void hotBusinessAndItsDetail() {
		View radar = openRadar(login("上海市"));
		radar.findViewById(R.id.hot_business_rl).performClick();
		HotBusinessActivity business = next((Activity) radar.getContext(), HotBusinessActivity.class);
		ListView list = loadedList(business, R.id.hot_business_lv);
		assertEquals(3, list.getCount());
		assertEquals("徐家汇", item(list, 1));

		shadowOf(list).performItemClick(1);
		HotRoadAndBus detail = next(business, HotRoadAndBus.class);
		final TextView content = (TextView) detail.findViewById(R.id.hot_content_tv);
		ScreenHelper.waitUntil(() -> content.length() > 0);
		assertEquals("徐家汇商圈漕溪北路南向北拥堵，虹桥路路口通行缓慢。", content.getText().toString());
	}

	@Test
	public void firstCityWhenNoneSavedAndInformationBoard() {
		View radar = openRadar(login(null));
		// With no saved city, the panel falls back to the first city and says so in a toast.
		assertEquals("北京", text(radar, R.id.curr_city_tv));
		assertTrue(ShadowToast.showedToast("定位失败或交通雷达中没有您当前定位城市的数据，为您切换到北京"));
		radar.findViewById(R.id.infomation_board_rl).performClick();
		InformationBoardActivity boards = next((Activity) radar.getContext(), InformationBoardActivity.class);
		ListView cities = (ListView) boards.findViewById(R.id.information_board_lv);
		assertEquals(3, cities.getCount());

		shadowOf(cities).performItemClick(0);
		ShowInfoBoardActivity board = next(boards, ShowInfoBoardActivity.class);
		final ImageView picture = (ImageView) board.findViewById(R.id.show_info_iv);
		// The board picture is downloaded, so this waits for a drawable before checking its width.
		ScreenHelper.waitUntil(() -> picture.getDrawable() != null);
		assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// Row 2's board has no data. The empty panel shows a message and hides both the retry
		// button and the picture.
		shadowOf(cities).performItemClick(2);
		final ShowInfoBoardActivity none = next(boards, ShowInfoBoardActivity.class);
		ScreenHelper.waitUntil(() -> none.findViewById(R.id.netfield_ll).getVisibility() == View.VISIBLE);
		assertEquals("搜索数据为空...", text(none.getWindow().getDecorView(), R.id.no_data_tv));
		assertEquals(View.GONE, none.findViewById(R.id.download_again_ib).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.show_info_ll).getVisibility());
	}

	@Test
	public void serverDownTimesOutAndRetryWorks() throws Exception {
		MainActivity main = login(null);
		String timeout = main.getString(R.string.service_field_outtime);
		String server = System.getProperty("traffic.url");
		String down;
		// Binds a free port and closes it at once, so the derived URL points where nothing
		// listens. For example, ":8080/" in the URL becomes ":54321/".
		try (ServerSocket socket = new ServerSocket(0)) {
			down = server.replaceFirst(":\\d+/", ":" + socket.getLocalPort() + "/");
		}
		HotRoadActivity roads;
		ShowInfoBoardActivity board;
		try {
			// Switching traffic.url between the dead and live address steers the requests made
			// after each switch.
			System.setProperty("traffic.url", down);
			main.findViewById(R.id.show_traffic_radar_ib).performClick();
			ScreenHelper.waitForToast(timeout);
			// When the request fails with a timeout, no panel is shown.
			assertNull(radar());
			System.setProperty("traffic.url", server);
			View radar = openRadar(main);

			System.setProperty("traffic.url", down);
			// Clears the toasts recorded so far, so the earlier timeout toast cannot satisfy the
			// next wait.
			ShadowToast.reset();
			radar.findViewById(R.id.hot_road_rl).performClick();
			roads = next(main, HotRoadActivity.class);
			ScreenHelper.waitForToast(timeout);
			radar.findViewById(R.id.infomation_board_rl).performClick();
			InformationBoardActivity boards = next(main, InformationBoardActivity.class);
			shadowOf((ListView) boards.findViewById(R.id.information_board_lv)).performItemClick(0);
			board = next(boards, ShowInfoBoardActivity.class);
			ScreenHelper.waitUntil(() -> board.findViewById(R.id.download_again_ib).getVisibility() == View.VISIBLE);
		} finally {
			// Restoring the live URL even when an assertion fails keeps later tests, and the
			// retries below, on the working server.
			System.setProperty("traffic.url", server);
		}
		// A failed hot-road load shows the error panel in place of the list. Retrying against the
		// live server swaps them back.
		assertEquals(View.VISIBLE, roads.findViewById(R.id.netfield_ll).getVisibility());
		assertEquals(View.GONE, roads.findViewById(R.id.hot_road_lv).getVisibility());
		roads.findViewById(R.id.download_again_ib).performClick();
		ListView list = loadedList(roads, R.id.hot_road_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, roads.findViewById(R.id.netfield_ll).getVisibility());
		assertEquals("东三环", item(list, 0));

		// The board's retry button reloads the picture and hides the error panel.
		board.findViewById(R.id.download_again_ib).performClick();
		ScreenHelper.waitUntil(() -> board.findViewById(R.id.show_info_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, board.findViewById(R.id.netfield_ll).getVisibility());
		assertTrue(((ImageView) board.findViewById(R.id.show_info_iv)).getDrawable() != null);
	}
}
