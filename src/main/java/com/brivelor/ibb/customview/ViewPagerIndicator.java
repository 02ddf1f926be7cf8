/*
 * Horizontal tab strip that reads item_count (default 4) from its layout attributes. Once
 * inflated, it gives each child a fixed width equal to the screen width divided by that count, so
 * that many tabs fill one screen width.
 */
package com.brivelor.ibb.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivevel.ibb.R;

/**
 * ViewPager的标签指示条：屏幕宽度内平均显示item_count个标签
 */
public class ViewPagerIndicator extends LinearLayout {

	private static final int COUNT_DEFAULT_TAB = 4;
	private int mTabVisibleCount; // 一屏显示的标签数

	/** 页面切换的回调，与ViewPager.OnPageChangeListener一致 */
	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_item_count, COUNT_DEFAULT_TAB);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 每个标签占屏幕宽度的1/item_count
		int tabWidth = getResources().getDisplayMetrics().widthPixels / mTabVisibleCount;
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			// Weight 0 stops LinearLayout from sharing out leftover space, so the fixed width
			// holds.
			lp.weight = 0;
			lp.width = tabWidth;
			getChildAt(i).setLayoutParams(lp);
		}
	}
}
