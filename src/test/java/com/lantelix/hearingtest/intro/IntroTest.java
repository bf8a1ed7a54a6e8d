/*
 * Checks IntroActivity: the three pages show the three step texts, the indicator follows and
 * forwards page changes, and the start button opens TestActivity.
 */
package com.lantelix.hearingtest.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelix.hearingtest.IntroActivity;
import com.lantelix.hearingtest.R;
import com.lantelix.hearingtest.TestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own started activity and
	 * pager.
	 */
	private final IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
	private final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

	// Each page: the fragment's wrapper, its step layout, and the step's line after the image.
	private void addPageTexts(Set<String> texts) {
		// The pager keeps as children only the current page and its neighbours, so from page 0
		// this reads pages 0 and 1; the union with a second read from page 2 covers all three.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup step = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			texts.add(((TextView) step.getChildAt(1)).getText().toString());
		}
	}

	@Test
	public void pagesShowTheStepsAndMoveTheIndicator() {
		CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
		final List<Integer> selected = new ArrayList<Integer>();
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		Set<String> texts = new HashSet<String>();
		addPageTexts(texts);
		pager.setCurrentItem(2);
		// Idling lets the pager finish the move and lay out the pages around page 2.
		shadowOf(Looper.getMainLooper()).idle();
		addPageTexts(texts);
		assertEquals(new HashSet<String>(Arrays.asList(activity.getString(R.string.step1),
				activity.getString(R.string.step2), activity.getString(R.string.step3))), texts);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, indicator.currentPage);
		// The listener set on the indicator gets the selection passed on, because the indicator
		// holds the pager's own listener slot.
		assertEquals(2, (int) selected.get(0));
		// In the other direction, the indicator moves the pager.
		indicator.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void startControlOpensTheTest() {
		activity.findViewById(R.id.startButton).performClick();
		assertEquals(TestActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
