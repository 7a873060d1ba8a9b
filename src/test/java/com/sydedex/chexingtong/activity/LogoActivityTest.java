/*
 * Checks where the splash screen leads: on a first start the guide after about two seconds, on
 * later starts the login screen exactly once, and with no network a dialog offering the system's
 * wireless settings instead.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	@Test
	public void firstStartShowsTheSplashThenTheGuide() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Nothing at 1900 ms and the guide by 2100 ms, so the delay falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(logo).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(IntroduceRecActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself when it hands over.
		assertTrue(logo.isFinishing());
	}

	@Test
	public void laterStartsGoToLogin() {
		// A true flag means the guide was already seen.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveIsFirstStart(true);
		ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Pausing and resuming mid-wait must not schedule a second jump: after three more seconds
		// exactly one login intent was started.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LogoActivity logo = splash.get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void noNetworkOffersTheSettings() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the network check fail.
		shadowOf(manager).setActiveNetworkInfo(null);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络设置", shadowOf(dialog).getTitle());
		// While the dialog is up, waiting starts no screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(logo).getNextStartedActivity());
		// The positive button opens the wireless settings; the negative one closes the splash.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(logo).getNextStartedActivity().getAction());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logo.isFinishing());
	}
}
