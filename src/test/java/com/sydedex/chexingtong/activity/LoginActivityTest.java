/*
 * Checks the login screen's behaviour that needs no server reply: empty fields refused with a
 * toast, the saved account filled in, the clear and change-account buttons, and the password
 * filter.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	@Test
	public void emptyNameOrPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_id).performClick();
		// The name is checked before the password, so the second toast appears once a name is
		// typed.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_userName_id)).setText("nobody");
		login.findViewById(R.id.login_id).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedAccountAndClearButtons() {
		// Saved before the screen is built, because the screen fills its fields on creation.
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		util.saveUsername("demo");
		util.savePassword("123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.login_userName_id);
		EditText password = (EditText) login.findViewById(R.id.login_password_id);
		View clearName = login.findViewById(R.id.delete_username_ib);
		View clearPassword = login.findViewById(R.id.delete_password_ib);
		assertEquals("demo", name.getText().toString());
		assertEquals("123456", password.getText().toString());

		// Clicking the name field shows its clear button; clearing empties the field and hides the
		// button.
		name.performClick();
		assertEquals(View.VISIBLE, clearName.getVisibility());
		clearName.performClick();
		assertEquals("", name.getText().toString());
		assertEquals(View.GONE, clearName.getVisibility());

		name.setText("other");
		// For the password field, gaining focus is enough to show its button.
		password.requestFocus();
		assertEquals(View.VISIBLE, clearPassword.getVisibility());
		clearPassword.performClick();
		assertEquals("", password.getText().toString());

		password.setText("abc");
		// Changing account empties both fields and hides both buttons.
		login.findViewById(R.id.change_accout_ib).performClick();
		assertEquals("", name.getText().toString());
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, clearName.getVisibility());
		assertEquals(View.GONE, clearPassword.getVisibility());
	}

	@Test
	public void passwordKeepsTwentyAsciiCharacters() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText password = (EditText) login.findViewById(R.id.login_password_id);
		password.setText("abc");
		// Appended text with a non-ASCII character is refused whole, the d included.
		password.append("中d");
		assertEquals("abc", password.getText().toString());
		// The field keeps twenty characters: abc plus the first seventeen appended ones,
		// 0123456789abcdefg.
		password.append("0123456789abcdefghijkl");
		assertEquals("abc0123456789abcdefg", password.getText().toString());
		// Neither refusal shows a toast.
		assertNull(ShadowToast.getLatestToast());
	}
}
