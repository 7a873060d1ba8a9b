/*
 * Drives the account screens end to end against the local server through the app's own requests:
 * register, login, password reset and change, personal centre, terminal number, unbind, exit and
 * version check. Tests that change an account register one of their own, so runs don't share
 * server state; the demo account with password 123456 is expected to exist already. The helpers
 * build screens, type into fields, click settings rows and answer the latest dialog, and
 * ScreenHelper.waitUntil is used wherever a reply comes back from a worker thread.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.HttpDataService;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.widget.AppUpdate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, login, reset and modify password, personal centre, terminal number, unbind, exit, version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Starts the server if no earlier class did, and points the app's gate address at it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		ScreenHelper.startServer();
	}

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	/**
	 * Fetched anew each time, because resetApp drops the instance before every test.
	 */
	private static SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An account of the test's own, password old123, through the register screen. */
	private static void register(String name, String imei) {
		Robolectric.buildActivity(LoginActivity.class).setup();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.login_name_et, name);
		type(register, R.id.password_et, "old123");
		type(register, R.id.imei_et, imei);
		type(register, R.id.sim_et, "13700000000");
		register.findViewById(R.id.register_id).performClick();
		// Waits for the register screen to finish, which marks the server's acceptance.
		ScreenHelper.waitUntil(register::isFinishing);
	}

	/**
	 * Returns straight after the click so each caller decides what to wait for: a started screen
	 * or a refusal toast.
	 */
	private static LoginActivity tryLogin(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_userName_id, name);
		type(login, R.id.login_password_id, password);
		login.findViewById(R.id.login_id).performClick();
		return login;
	}

	/** Opens the settings tab and clicks a row; the screen it starts, if any, is built. */
	private static <T extends Activity> T settingsRow(MainActivity main, int row, Class<T> screen) {
		main.findViewById(R.id.main_to_systemcofig_id).performClick();
		main.findViewById(row).performClick();
		return screen == null ? null
				: Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Idling afterwards runs the work the button's handler posted to the main looper.
	 */
	private static void confirm(boolean yes) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE
				: AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the date wheels of the dialog just shown and confirms. */
	private static void wheel(int year, int month, int day) {
		// Values go straight onto the year, month and day pickers; the screens show them
		// zero-padded, as the 1990-05-17 and 1988-03-09 checks below expect.
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) wheel.findViewById(R.id.year)).setValue(year);
		((NumberPicker) wheel.findViewById(R.id.month)).setValue(month);
		((NumberPicker) wheel.findViewById(R.id.day)).setValue(day);
		confirm(true);
	}

	@Test
	public void registerWithScanSexAndBirthdayThenLoginIsFilledIn() throws Exception {
		// A QR picture of 73531 is written to external storage; the capture screen is expected to
		// decode it and return the text for the IMEI field.
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("73531", BarcodeFormat.QR_CODE, 200, 200),
				"PNG", new File(Environment.getExternalStorageDirectory(), "scan.png").toPath());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.to_register_id).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		register.findViewById(R.id.imei_ib).performClick();
		Intent toScan = shadowOf(register).getNextStartedActivity();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
		// Results are handed back by hand, since these screens were built separately rather than
		// started by one another.
		shadowOf(register).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("73531", text(register, R.id.imei_et));
		register.findViewById(R.id.sex_woman_ib).performClick();
		register.findViewById(R.id.brithday_tv).performClick();
		wheel(1990, 5, 17);
		assertEquals("1990-05-17", text(register, R.id.brithday_tv));
		type(register, R.id.login_name_et, "acct_scan");
		type(register, R.id.password_et, "pw7353");
		type(register, R.id.sim_et, "13900007353");
		type(register, R.id.tremNum_et, "京A73531");
		register.findViewById(R.id.register_id).performClick();
		ScreenHelper.waitUntil(register::isFinishing);
		// The register screen's result fills the login fields with the new name and password.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("acct_scan", text(login, R.id.login_userName_id));
		assertEquals("pw7353", text(login, R.id.login_password_id));

		login.findViewById(R.id.login_id).performClick();
		ScreenHelper.waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);
		// The IMEI saved at login is the registered 73531 zero-padded to sixteen digits.
		assertEquals("0000000000073531", prefs().readImei());
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The centre fetches its data on opening; a non-empty IMEI shows the reply has arrived.
		ScreenHelper.waitUntil(() -> text(centre, R.id.imei_tv).length() > 0);
		assertEquals("女", text(centre, R.id.sex_man_tv));
		assertEquals("1990-05-17", text(centre, R.id.brithday_tv));
		assertEquals("京A73531", text(centre, R.id.tremNumber_tv));
	}

	@Test
	public void registerChecksEachFieldAndShowsTheServersRefusal() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row is a field id name, its text, and the toast expected from clicking register
		// afterwards, or null to type without clicking. Fields are filled one at a time, so each
		// click shows the first check still failing; IMEI 1 passes, and the backup phone is
		// checked last.
		String[][] steps = { { null, null, "请输入用户名" }, { "login_name_et", "demo", "请输入密码" },
				{ "password_et", "123456", "请输入IMEI号" }, { "imei_et", "1", null }, { "email_et", "a@b", "邮箱格式不正确" },
				{ "email_et", "a@b.cn", "请输入手机号" }, { "sim_et", "2390000000", "请输入正确手机号" },
				{ "sim_et", "13900000000", null }, { "tremNum_et", "AA12345", "车牌号格式不正确" },
				{ "tremNum_et", "京A12345", null }, { "telephone_et", "139", "请输入备用正确手机号" },
				{ "telephone_et", "13900000001", null } };
		for (String[] step : steps) {
			if (step[0] != null) {
				// The id is looked up by name at run time so the table can hold plain strings.
				type(register, register.getResources().getIdentifier(step[0], "id", register.getPackageName()), step[1]);
			}
			if (step[2] != null) {
				register.findViewById(R.id.register_id).performClick();
				assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// All fields now pass, so the request is sent and the server refuses demo as already
		// taken.
		register.findViewById(R.id.register_id).performClick();
		ScreenHelper.waitForToast("用户名已存在");
		// A refusal leaves the screen open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginSavesTheAccountAndARefusalShowsTheServersMsg() {
		LoginActivity login = tryLogin("demo", "123456");
		ScreenHelper.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// After a successful login the preferences hold demo's IMEI, SIM, name and password from
		// this exchange.
		assertEquals("0000000000000001", prefs().readImei());
		assertEquals("13800138000", prefs().readSim());
		assertEquals("demo", prefs().readUsername());
		assertEquals("123456", prefs().readPassword());

		// A wrong password starts no screen and leaves the saved password as it was.
		LoginActivity refused = tryLogin("demo", "654321");
		ScreenHelper.waitForToast("密码错误");
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals("123456", prefs().readPassword());
	}

	@Test
	public void forgottenPasswordClearsTheSavedOneAndTheToldOneLogsIn() {
		register("acct_reset", "7353000000000002");
		// The first login saves old123, so the next login screen shows it already filled in.
		LoginActivity first = tryLogin("acct_reset", "old123");
		ScreenHelper.waitUntil(() -> shadowOf(first).getNextStartedActivity() != null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("old123", text(login, R.id.login_password_id));
		login.findViewById(R.id.forgin_password_btn).performClick();
		// String.valueOf turns a missing toast into the text null instead of throwing.
		ScreenHelper.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("密码已重置为"));
		assertEquals("", text(login, R.id.login_password_id));
		assertEquals("", prefs().readPassword());
		// The reset toast carries the new password; removing every non-digit leaves it to log in
		// with.
		ScreenHelper.login("acct_reset", ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
	}

	@Test
	public void modifyPasswordChecksThenTheNextLoginNeedsTheNewOne() {
		register("acct_modify", "7353000000000003");
		MainActivity main = ScreenHelper.login("acct_modify", "old123");
		ModifyPasswordActivity modify = settingsRow(main, R.id.modify_password_rl, ModifyPasswordActivity.class);
		// Each row is old, new and confirmation text plus the toast expected right after submit;
		// the checks run in that order, and the last row passes and sends the change.
		String[][] refusals = { { "", "", "", "输入旧密码不能为空" }, { "old12", "", "", "输入旧密码不正确，请您重新输入" },
				{ "old123", "", "", "输入新密码不能为空" }, { "old123", "new456", "", "输入确认密码不能为空" },
				{ "old123", "new456", "new45", "两次密码输入不一致" }, { "old123", "new456", "new456", null } };
		for (String[] r : refusals) {
			type(modify, R.id.old_password_et, r[0]);
			type(modify, R.id.new_password_et, r[1]);
			type(modify, R.id.affirm_new_password_et, r[2]);
			modify.findViewById(R.id.modify_password_submit_id).performClick();
			if (r[3] != null) {
				// Read right after the click, so these refusals are decided on the screen without
				// waiting for a reply.
				assertEquals(r[3], ShadowToast.getTextOfLatestToast());
			}
		}
		ScreenHelper.waitUntil(modify::isFinishing);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		assertEquals("new456", prefs().readPassword());
		// The old password is now refused by the server, and the new one logs in.
		tryLogin("acct_modify", "old123");
		ScreenHelper.waitForToast("密码错误");
		ScreenHelper.login("acct_modify", "new456");
	}

	@Test
	public void personalCentreEditsChecksAndSaves() throws Exception {
		register("acct_centre", "7353000000000004");
		MainActivity main = ScreenHelper.login("acct_centre", "old123");
		PersonalCenterActivity centre = settingsRow(main, R.id.personal_center_rl, PersonalCenterActivity.class);
		ScreenHelper.waitUntil(() -> text(centre, R.id.imei_tv).length() > 0);
		assertEquals("acct_centre", text(centre, R.id.login_name_tv));
		assertEquals("男", text(centre, R.id.sex_man_tv));
		// Fields stay locked until the edit button is pressed; the same button later saves.
		assertFalse(centre.findViewById(R.id.choose_sex_rl).isClickable());

		centre.findViewById(R.id.edit_ib).performClick();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.email_et).getVisibility());
		centre.findViewById(R.id.choose_sex_rl).performClick();
		// Item 1 is the second choice, shown as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(centre, R.id.sex_man_tv));
		centre.findViewById(R.id.choose_birthday_rl).performClick();
		wheel(1988, 3, 9);
		assertEquals("1988-03-09", text(centre, R.id.brithday_tv));

		// Rows are email, backup phone and plate plus the expected toast; each click of the edit
		// button tries to save, and the last row is accepted.
		String[][] edits = { { "x@y", "", "", "邮箱格式不正确" }, { "x@y.cn", "12", "", "备用手机号格式不正确" },
				{ "x@y.cn", "13600000000", "B73531", "车牌号格式不正确" }, { "x@y.cn", "13600000000", "沪B73531", null } };
		for (String[] e : edits) {
			type(centre, R.id.email_et, e[0]);
			type(centre, R.id.reserve_et, e[1]);
			type(centre, R.id.tremNumber_et, e[2]);
			centre.findViewById(R.id.edit_ib).performClick();
			if (e[3] != null) {
				assertEquals(e[3], ShadowToast.getTextOfLatestToast());
			}
		}
		// A successful save finishes the screen with the new values still shown.
		ScreenHelper.waitUntil(centre::isFinishing);
		assertEquals("沪B73531", text(centre, R.id.tremNumber_tv));
		assertEquals("x@y.cn", text(centre, R.id.email_tv));

		// A fresh screen reloads from the server, showing the values were stored there.
		PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		ScreenHelper.waitUntil(() -> text(again, R.id.imei_tv).length() > 0);
		assertEquals("女", text(again, R.id.sex_man_tv));
		assertEquals("1988-03-09", text(again, R.id.brithday_tv));
		assertEquals("13600000000", text(again, R.id.reserve_tv));
		assertEquals("沪B73531", text(again, R.id.tremNumber_tv));

		// the terminal is unbound elsewhere meanwhile: the save shows the server's refusal
		assertEquals("0", ScreenHelper.gate("90012", new JSONObject().put("imei", "7353000000000004")).getString("code"));
		// The first click enters edit mode, the second saves.
		again.findViewById(R.id.edit_ib).performClick();
		again.findViewById(R.id.edit_ib).performClick();
		ScreenHelper.waitForToast("该终端未绑定用户");
		// The server's refusal keeps the screen open.
		assertFalse(again.isFinishing());
	}

	@Test
	public void terminalNumberShowsTheStoredImei() {
		MainActivity main = ScreenHelper.login("demo", "123456");
		TerminalNumberActivity terminal = settingsRow(main, R.id.terminal_number_rl, TerminalNumberActivity.class);
		// The demo account's IMEI, as saved at login.
		assertEquals("0000000000000001", text(terminal, R.id.terminal_number_tv));
	}

	@Test
	public void unbindDropsTheBindingClearsTheCacheAndExits() throws Exception {
		register("acct_unbind", "7353000000000006");
		MainActivity main = ScreenHelper.login("acct_unbind", "old123");
		// The main screen's first request has been answered once this toast shows, before the gate
		// address is changed below.
		ScreenHelper.waitForToast("没有位置数据");
		String gate = HttpDataService.HOST_URL;
		// The port is released at once, so requests to it are refused and the unbind fails with
		// the data error toast.
		try (ServerSocket closed = new ServerSocket(0)) {
			HttpDataService.HOST_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/gate?";
		}
		try {
			settingsRow(main, R.id.unbind_rl, null);
			ScreenHelper.waitForToast(main.getString(R.string.getDataError));
		} finally {
			// Restored in finally so a timeout cannot leave later tests pointed at the closed
			// port.
			HttpDataService.HOST_URL = gate;
		}
		// A failed unbind keeps the main screen.
		assertFalse(main.isFinishing());
		settingsRow(main, R.id.unbind_rl, null);
		ScreenHelper.waitForToast("成功解除绑定，请重新登录！");
		// A successful unbind clears the saved IMEI and name and finishes the main screen; the
		// account itself is gone, as the next login shows.
		assertNull(prefs().readImei());
		assertNull(prefs().readUsername());
		assertTrue(main.isFinishing());
		tryLogin("acct_unbind", "old123");
		ScreenHelper.waitForToast("用户不存在");
	}

	@Test
	public void exitFromMainAndFromSettingsFinishesAllAndStopsTheThreads() throws Exception {
		// The controller's private worker array is read so each thread can be checked for
		// stopping.
		Field threads = Controller.class.getDeclaredField("_threads");
		threads.setAccessible(true);
		// Runs once from the back key and once from the settings exit button, logging in afresh
		// each time.
		for (boolean fromSettings : new boolean[] { false, true }) {
			LoginActivity login = tryLogin("demo", "123456");
			ScreenHelper.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
					.setup().get();
			// Taken before exiting, since these threads are what must stop after confirming.
			Object[] workers = (Object[]) threads.get(Controller.getInstance());
			Runnable ask = fromSettings ? () -> settingsRow(main, R.id.exit_app_btn, null) : main::onBackPressed;
			ask.run();
			// Cancelling first shows that the negative button leaves the main screen open.
			confirm(false);
			assertFalse(main.isFinishing());
			ask.run();
			confirm(true);
			assertTrue(main.isFinishing());
			// The login screen closing too shows every screen was finished, not just the current
			// one.
			assertTrue(login.isFinishing());
			for (Object worker : workers) {
				ScreenHelper.waitUntil(() -> !((Thread) worker).isAlive());
			}
		}
	}

	@Test
	public void versionCheckOffersAndDownloadsANewerOneAndTellsWhenThereIsNone() throws Exception {
		// Mounted storage lets the download write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ImageView mark = new ImageView(screen);
		mark.setVisibility(View.GONE);
		AppUpdate update = new AppUpdate(screen);
		// checkNewVersion and addCmd(true) are called in this order to run a check.
		update.checkNewVersion(mark);
		update.addCmd(true);
		ScreenHelper.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "温馨提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// A newer version on the server shows the mark and a prompt offering to update.
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("立即更新", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		confirm(true);
		ScreenHelper.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is saved in the external storage root and matches the server's file byte for
		// byte.
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("server.dir"), "data/chexingtong.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		// Setting the installed version name to the one saved in preferences makes the server's
		// version no longer newer.
		shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = prefs()
				.readVersion();
		update.checkNewVersion(mark);
		update.addCmd(true);
		// With nothing newer, a toast says so and the mark is hidden again.
		ScreenHelper.waitForToast("没有新版本");
		ScreenHelper.waitUntil(() -> mark.getVisibility() == View.GONE);

		// a reply sent in chunks carries no length, which the download refuses
		HttpServer unsized = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		unsized.createContext("/", exchange -> {
			// Length 0 sends the body chunked, with no Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		unsized.start();
		try {
			// updateDialog opens the update prompt for the given address directly.
			update.updateDialog("http://127.0.0.1:" + unsized.getAddress().getPort() + "/chexingtong.apk");
			confirm(true);
			ScreenHelper.waitForToast("下载出错");
		} finally {
			unsized.stop(0);
		}
		// A failed download starts no install.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
