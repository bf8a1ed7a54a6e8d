/*
 * Shows a pager of three intro pages with a dot indicator under it, and the start button opens
 * TestActivity. Each page is an ImageFragment that gets its position through the "index" argument.
 */
package com.lantelix.hearingtest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lantelix.hearingtest.intro.ImageFragment;
import com.lantelix.hearingtest.intro.PageIndicator;

/**
 * Pages through the three intro steps, then starts the test.
 */
public class IntroActivity extends FragmentActivity {
	private static final int STEPS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				arguments.putInt("index", position);
				Fragment fragment = new ImageFragment();
				fragment.setArguments(arguments);
				return fragment;
			}

			@Override
			public int getCount() {
				return STEPS;
			}
		});
		PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
		// The indicator asks the pager's adapter for the page count when it draws, so the adapter
		// is set first.
		indicator.setViewPager(pager);
	}

	public void onButtonClickStart(View v) {
		startActivity(new Intent(this, TestActivity.class));
	}
}
