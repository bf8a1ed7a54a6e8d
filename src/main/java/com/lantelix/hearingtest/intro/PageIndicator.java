/*
 * Contract for a page indicator bound to a ViewPager, whose page changes it receives and whose
 * current item it can set.
 */
package com.lantelix.hearingtest.intro;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	
	void setViewPager(ViewPager view, int initialPosition);
	
	void setCurrentItem(int item);
	
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	void notifyDataSetChanged();
}
