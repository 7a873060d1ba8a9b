/*
 * Covers MainActivity's violation tab against the test server: registering a vehicle and seeing
 * its violations, the form's input checks and a server refusal, and opening straight on results
 * from a stored login state. Each test registers its own account through gate code 90001 with a
 * fixed name and IMEI, so tests never share a vehicle. Picker dialogs are driven through the
 * latest AlertDialog. Outcomes are read from the visibility of the query form and result panels
 * and from the result list's adapter.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.utils.MD5;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViolationViewTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ScreenHelper.startServer();
	}

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	/** Registers an account of this test's own, logs in with it and opens the violation tab. */
	private static View loginToViolationTab(String name, String imei) throws Exception {
		JSONObject req = new JSONObject().put("loginName", name).put("password", MD5.getMD5("123456"))
				.put("imei", imei).put("sim", "13800000000");
		assertEquals("0", ScreenHelper.gate("90001", req).getString("code"));
		MainActivity main = ScreenHelper.login(name, "123456");
		// Switching to the traffic tab must make the violation layout visible, which is asserted
		// before the tab is returned.
		main.findViewById(R.id.main_to_traffic_id).performClick();
		View tab = main.findViewById(R.id.layout_violation_id);
		assertEquals(View.VISIBLE, tab.getVisibility());
		return tab;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks a row of the picker dialog that the view opened and returns the rows' names. */
	private static String pick(View opener, int position) {
		opener.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.base_info_lv);
		// The returned string is the dialog title followed by every row name, separated by spaces,
		// so one assertion checks both the title and the row order.
		StringBuilder names = new StringBuilder(text(dialog.getWindow().getDecorView(), R.id.base_info_title_tv));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(' ').append(text(list.getAdapter().getView(i, null, list), R.id.base_info_name));
		}
		// Clicking a row must also dismiss the dialog.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(dialog.isShowing());
		return names.toString();
	}

	@Test
	public void registerVehicleThenItsViolationsAreShown() throws Exception {
		View tab = loginToViolationTab("ViolationViewTest_owner", "9173528460271001");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.query_violation).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.result_violation).getVisibility());

		// Row 1 of the colour picker and row 2 of the province picker are chosen.
		assertEquals("选择车牌颜色 蓝色 黄色 黑色", pick(tab.findViewById(R.id.car_color_rl), 1));
		assertEquals("黄色", text(tab, R.id.car_color_tv));
		assertTrue(pick(tab.findViewById(R.id.car_city_ll), 2).startsWith("省份选择 京 津 沪 渝"));
		assertEquals("沪", text(tab, R.id.car_city_tv));
		((EditText) tab.findViewById(R.id.car_number_et)).setText("B66666");
		((EditText) tab.findViewById(R.id.car_machine_number_et)).setText("E123456");
		((EditText) tab.findViewById(R.id.car_frame_number_et)).setText("F123456");
		tab.findViewById(R.id.violation_reguest_btn).performClick();

		// One click both registers the vehicle and queries it. The result is one record worth 3
		// points and 150, shown in the totals and in the single list row.
		ScreenHelper.waitForToast("沪B66666共有1条违章记录");
		assertTrue(ShadowToast.showedToast("注册成功！"));
		assertEquals(View.GONE, tab.findViewById(R.id.query_violation).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.result_violation).getVisibility());
		assertEquals("1", text(tab, R.id.violation_times_id));
		assertEquals("3", text(tab, R.id.violation_score_tv));
		assertEquals("150元", text(tab, R.id.violation_jine_id));
		ListView list = (ListView) tab.findViewById(R.id.violation_result_lv);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("延安高架路", text(row, R.id.violation_address_tv));
		assertEquals("2026-10-21 09:10:00", text(row, R.id.violation_time_tv));
		assertEquals("机动车不按规定车道行驶的", text(row, R.id.violation_detail_tv));
		assertEquals("3分", text(row, R.id.violation_score_tv));
		assertEquals("150元", text(row, R.id.violation_fee_tv));

		// the vehicle is remembered: the next start opens on its results; 更换车辆 goes back to the form
		MainActivity again = ScreenHelper.login("ViolationViewTest_owner", "123456");
		again.findViewById(R.id.main_to_traffic_id).performClick();
		View next = again.findViewById(R.id.layout_violation_id);
		// On the second start the stored vehicle's results load asynchronously, so this waits for
		// the count. The replace button then returns to the empty form.
		ScreenHelper.waitUntil(() -> text(next, R.id.violation_times_id).equals("1"));
		assertEquals(View.GONE, next.findViewById(R.id.query_violation).getVisibility());
		next.findViewById(R.id.replace_violation_btn).performClick();
		assertEquals(View.VISIBLE, next.findViewById(R.id.query_violation).getVisibility());
		assertEquals(View.GONE, next.findViewById(R.id.result_violation).getVisibility());
	}

	@Test
	public void formChecksThenTheServerRefusesAnUnknownUser() throws Exception {
		String imei = "9173528460271002";
		View tab = loginToViolationTab("ViolationViewTest_gone", imei);
		EditText plate = (EditText) tab.findViewById(R.id.car_number_et);
		EditText engine = (EditText) tab.findViewById(R.id.car_machine_number_et);
		EditText frame = (EditText) tab.findViewById(R.id.car_frame_number_et);
		View register = tab.findViewById(R.id.violation_reguest_btn);
		// Each step fills one more field or lengthens it to six characters, so the checks run in
		// the order plate, engine, frame, with an empty field caught before one shorter than 6.
		// For example, "A1234" has 5 characters and gets the too-short toast.
		String[][] steps = { { "", "", "", "车牌号不能为空！" }, { "A1234", "", "", "您输入的车牌少于6位！" },
				{ "A12345", "", "", "发动机号不能为空！" }, { "A12345", "E1234", "", "您输入的发动机号少于6位！" },
				{ "A12345", "E12345", "", "车架号不能为空！" }, { "A12345", "E12345", "F1234", "您输入的车架号少于6位！" } };
		for (String[] step : steps) {
			plate.setText(step[0]);
			engine.setText(step[1]);
			frame.setText(step[2]);
			register.performClick();
			// These checks run locally: the expected toast is the latest one right after the
			// click, with no wait.
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}

		// The account is unbound elsewhere while the screen is open: the server no longer knows it.
		assertEquals("0", ScreenHelper.gate("90012", new JSONObject().put("imei", imei)).getString("code"));
		frame.setText("F12345");
		register.performClick();
		// The refusal leaves the form visible and the result panel hidden.
		ScreenHelper.waitForToast("用户不存在");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.query_violation).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.result_violation).getVisibility());
	}

	@Test
	public void storedLoginStateQueriesAtOnceAndShowsTheRefusal() throws Exception {
		// Writing loginState "1" before login makes the tab open on results and query at once. The
		// new account has no vehicle, so the server refuses, the count stays empty and the list
		// has no adapter.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).writeData("loginState", "1");
		View tab = loginToViolationTab("ViolationViewTest_novehicle", "9173528460271003");
		assertEquals(View.GONE, tab.findViewById(R.id.query_violation).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.result_violation).getVisibility());
		ScreenHelper.waitForToast("尚未登记车辆");
		assertEquals("", text(tab, R.id.violation_times_id));
		assertEquals(null, ((ListView) tab.findViewById(R.id.violation_result_lv)).getAdapter());
	}
}
