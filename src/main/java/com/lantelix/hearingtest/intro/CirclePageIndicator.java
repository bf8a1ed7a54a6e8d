/*
 * Draws one dot per pager page and marks the current one, taking the page count from the pager's
 * adapter at draw time. It makes itself the pager's page-change listener, tracks the selected
 * page, and passes every event on to a listener set through setOnPageChangeListener. setViewPager
 * must come before setCurrentItem.
 */
package com.lantelix.hearingtest.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page of the pager, the current one filled dark, the others light.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Package-visible; IntroTest reads it.
	 */
	int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This takes the pager's single listener slot, so any other listener goes through
		// setOnPageChangeListener here to still get events.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
		float radius = getHeight() / 4f;
		// Dots are spaced three radii apart and the row is centred: with width 200, height 40 and
		// three pages, the radius is 10 and the centres are at 70, 100 and 130.
		float left = getWidth() / 2f - (count - 1) * radius * 1.5f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? 0xFF3949AB : 0xFFC5CAE9);
			canvas.drawCircle(left + i * radius * 3, getHeight() / 2f, radius, paint);
		}
	}
}
