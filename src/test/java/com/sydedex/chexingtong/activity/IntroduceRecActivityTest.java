/*
 * Checks the guide screen: it pages through three pictures, shows the use-now button only on the
 * last page, and that button records the first-start flag, opens the login screen and closes the
 * guide.
 */
package com.sydedex.chexingtong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.ScreenHelper;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceRecActivityTest {

	@Before
	public void setUp() throws Exception {
		ScreenHelper.resetApp();
	}

	@Test
	public void threePagesTheLastOpensLogin() {
		IntroduceRecActivity guide = Robolectric.buildActivity(IntroduceRecActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View useNow = guide.findViewById(R.id.use_now_btn);
		assertEquals(3, pager.getAdapter().getCount());
		// The first page is an ImageView with its picture set as background.
		assertNotNull(((ImageView) pager.getChildAt(0)).getBackground());
		assertEquals(View.INVISIBLE, useNow.getVisibility());

		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, useNow.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, useNow.getVisibility());
		// Going back hides the button again, so its visibility follows the current page both ways.
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, useNow.getVisibility());
		pager.setCurrentItem(2);

		useNow.performClick();
		// The flag reads true once the guide has been used; the splash test relies on this to go
		// straight to login.
		assertTrue(SharedPreferencesUtil.getInstance(guide).readIsFirstStart());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
