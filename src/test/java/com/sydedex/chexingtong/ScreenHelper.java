/*
 * Shared setup for the Robolectric screen tests: startServer launches one local python server per
 * JVM and publishes its addresses as system properties, resetApp clears app singletons between
 * tests, and waitUntil pumps the main looper while replies arrive on worker threads. Test classes
 * call startServer from @BeforeClass and resetApp from @Before.
 */
package com.sydedex.chexingtong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sydedex.chexingtong.activity.LoginActivity;
import com.sydedex.chexingtong.activity.MainActivity;

import com.sydedex.chexingtong.contorller.Constant;
import com.sydedex.chexingtong.contorller.Controller;
import com.sydedex.chexingtong.net.HttpDataService;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the stand-in server, a clean app state, and waiting on the main looper. */
public final class ScreenHelper {

	private ScreenHelper() {
	}

	/** Starts stubs/server once for the whole JVM and points gate.url and traffic.url at it. */
	public static synchronized void startServer() throws Exception {
		// A system property, visible to the whole JVM, records that the server is already running,
		// so later test classes reuse it.
		if (System.getProperty("server.started") == null) {
			launchServer();
		}
		// HOST_URL is read once per sandbox, maybe before the server was started
		HttpDataService.HOST_URL = System.getProperty("gate.url");
	}

	private static void launchServer() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the python server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final Process server = new ProcessBuilder("python3", System.getProperty("server.dir") + "/server.py",
				String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String line = out.readLine();
		// Blocks on the server's first output line, which must mention listening before any
		// request is sent.
		if (line == null || !line.contains("listening")) {
			fail("stand-in server did not start: " + line);
		}
		// The rest of the output is read on a daemon thread so the server never stalls on a full
		// pipe and the JVM can still exit.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		System.setProperty("server.started", "true");
		// The gate address ends in ? so the query parameters are appended directly.
		System.setProperty("gate.url", "http://127.0.0.1:" + port + "/gate?");
		System.setProperty("traffic.url", "http://127.0.0.1:" + port + "/traffic/");
	}

	/** Calls the gate as the app does and returns the reply's status. */
	public static JSONObject gate(String sid, JSONObject req) throws Exception {
		// Same query layout as the app: sid, response type, encoding and the URL-encoded JSON
		// request.
		URL url = new URL(System.getProperty("gate.url") + "sid=" + sid
				+ "&resType=json&encode=utf-8&reqData=" + URLEncoder.encode(req.toString(), "UTF-8"));
		// The \A delimiter makes the Scanner return the whole body as one token.
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next()).getJSONObject("status");
		}
	}

	/** Drops the singletons a previous test's application left behind. */
	public static void resetApp() throws Exception {
		// Nulling the private instance makes the next getInstance build a fresh one for this
		// test's application.
		Field prefs = SharedPreferencesUtil.class.getDeclaredField("sharedPreferencesUtil");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Field controller = Controller.class.getDeclaredField("controller");
		controller.setAccessible(true);
		// The field is read directly so getInstance does not create a controller just to stop it.
		if (controller.get(null) != null) {
			Controller.getInstance().destroyAllThread();
		}
		Constant.ISSHOWWAITING = false;
		Constant.loginResponseBean = null;
	}

	/** Runs the main looper until the condition holds, as replies arrive from the worker threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 20 seconds of real time. Each round advances the looper's clock by 50 ms,
		// running what is due, then sleeps 20 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	public static MainActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_userName_id)).setText(name);
		((EditText) login.findViewById(R.id.login_password_id)).setText(password);
		// Drains intents left by earlier steps so the one read below is the main screen started by
		// this login.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		login.findViewById(R.id.login_id).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
