/*
 * Shows a swipeable set of full-screen images and an enter button that appears only on the last
 * page and opens SplashActivity. A PagerAdapter builds one ImageView per entry in PAGES. Page
 * changes go through onViewChange, which is also called once for page 0 so the button starts
 * hidden.
 */
package com.brivelor.ibb.activity.welcomeLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.SplashActivity;
import com.mivevel.ibb.R;

/**
 * 快捷方式进入的欢迎页：左右滑动的引导页，最后一页进入 SplashActivity
 */
public class WelcomeActivity extends Activity implements OnViewChangeListener, View.OnClickListener {
	/**
	 * The page count comes from this array, so adding an entry adds a page and moves the enter
	 * button to the new last page.
	 */
	private static final int[] PAGES = { R.drawable.splash_bg, R.drawable.splash_bg, R.drawable.splash_bg };
	private View enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		MyApplication.getInstance().addActivity(this);
		enter = findViewById(R.id.enter);
		enter.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, since instantiateItem returns the view
				// it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(container.getContext());
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes pages the pager drops, so the container holds only the pages the pager
				// keeps.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onViewChange(position);
			}
		});
		onViewChange(0);
	}

	/** 翻到最后一页时显示进入按钮 */
	@Override
	public void onViewChange(int view) {
		// With the three pages here, the button is visible only at position 2.
		enter.setVisibility(view == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the enter button has this listener, so any click here enters the app.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
