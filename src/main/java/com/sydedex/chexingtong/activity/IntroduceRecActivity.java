/*
 * Shows a three-page introduction in a ViewPager, one image per page, loaded from the
 * ic_introduce1.jpg to ic_introduce3.jpg assets. Three dot ImageViews act as a page indicator,
 * with the selected page's dot highlighted by changeBackground. The "use now" button is visible
 * only on the last page. Tapping it opens LoginActivity, saves the first-start flag as true and
 * finishes this screen. Each page image is downsampled by WIDTH divided by the first value from
 * Util.getDisplay.
 */
package com.sydedex.chexingtong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sydedex.chexingtong.R;
import com.sydedex.chexingtong.utils.SharedPreferencesUtil;
import com.sydedex.chexingtong.utils.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 引导界面
 */

public class IntroduceRecActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Reference width for downsampling: inSampleSize is WIDTH divided by that value with integer
	 * division. For example 720 gives 1 and 540 gives 2. A value above 1080 gives 0, which
	 * BitmapFactory treats as 1.
	 */
	private final static int WIDTH = 1080;
	
	private ViewPager viewPager;
	private LinearLayout currentLin;
	private Button useNowBtn;
	/**
	 * Updated by MyOnPageChangeListener to the index of the selected page.
	 */
	public int currentPage;
	private ImageView miv1, miv2, miv3;
	private ImageView[] imageViews;
	private Display mDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_introduce_rec);
		findViews();
		initViews();
		// initPager must run after findViews, because it builds the indicator array from the
		// ImageView fields.
		this.initPager();
		mDisplay = getWindowManager().getDefaultDisplay();
	}

	private void initViews() {
		useNowBtn.setOnClickListener(this);
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		currentLin = (LinearLayout) findViewById(R.id.current_img_id);
		useNowBtn = (Button) findViewById(R.id.use_now_btn);
		
		miv1 = (ImageView) findViewById(R.id.vi_1);
		miv2 = (ImageView) findViewById(R.id.vi_2);
		miv3 = (ImageView) findViewById(R.id.vi_3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_now_btn:
			Intent intent = new Intent();
				intent.setClass(IntroduceRecActivity.this, LoginActivity.class);
				startActivity(intent);
			// The flag is saved after LoginActivity is started, and finish removes the guide from
			// the back stack.
			SharedPreferencesUtil.getInstance(this).saveIsFirstStart(true);
			finish();
			break;

		default:
			break;
		}
	}

	private void initPager() {
		this.initTipRes();
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initTipRes() {
		// The array order matches the page index, so dot i stands for page i. Calling
		// changeBackground(0) highlights the first dot before any swipe.
		imageViews = new ImageView[] { miv1, miv2, miv3 };	
		changeBackground(0);
	}
	
	/**
	 * Highlights the dot whose index equals position and resets the others. A position outside 0
	 * to 2 leaves every dot unselected.
	 */
	private void changeBackground(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			if (position == i)
				imageViews[i]
						.setImageResource(R.drawable.ic_paping_sel);
			else
				imageViews[i].setImageResource(R.drawable.ic_paping);
		}
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			changeBackground(arg0);
			// Page 2 is the last of the three. INVISIBLE rather than GONE keeps the button's
			// layout space.
			if (currentPage == 2) {
				useNowBtn.setVisibility(View.VISIBLE);
			} else {
				useNowBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		String[] imageNames = { "ic_introduce1.jpg", "ic_introduce2.jpg",
				"ic_introduce3.jpg" };

		@Override
		public int getCount() {
			return imageNames.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(IntroduceRecActivity.this);
			InputStream is = null;
			try {
				is = getResources().getAssets().open(imageNames[position]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != is) {
				Options options = new Options();
				options.inSampleSize = WIDTH / Util.getDisplay(IntroduceRecActivity.this)[0];
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The decoded bitmap is set as the view's background, so it stretches to the
				// full-size layout params set below.
				Drawable drawable = new BitmapDrawable(bm);
				imageView.setBackgroundDrawable(drawable);
			}
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);
			container.addView(imageView);

			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough. destroyItem relies on the same view to remove the page.
			return view == object;
		}
	}
}
