/*
 * Checks MainActivity's layout, the back press and the intro button. Each test runs offline, so no
 * app list is fetched and the more-apps button stays hidden.
 */
package com.lantelix.hearingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Clearing the active network makes Network.isOnline return false; the method is static so
	 * other test classes reuse it.
	 */
	static void goOffline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void startsWithItsLayoutAndBackFinishesIt() {
		goOffline();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The ad banner in the layout inflates as an AdView.
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.introButton).getVisibility());
		assertFalse(activity.findViewById(R.id.moreAppsButton).isShown());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void introControlOpensTheIntroWithNoAd() {
		goOffline();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.introButton).performClick();
		assertEquals(IntroActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
