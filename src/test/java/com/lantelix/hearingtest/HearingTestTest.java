/*
 * Runs TestActivity under Robolectric with a 30-second tone and moves time forward by idling the
 * main looper. The activity shows a countdown of three images in a dialog, then plays the tone,
 * and its position drives the shown frequency and the state dots. When the tone ends or the pause
 * button is pressed, a title, description and frequency go to FinishActivity. Further tests cover
 * a screen turn during the countdown, the state boundary, and FinishActivity's own buttons.
 */
package com.lantelix.hearingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HearingTestTest {
	private ActivityController<TestActivity> controller;
	private TestActivity activity;

	/**
	 * Equal constant states mean the background came from that drawable resource, so this tells
	 * which image a view shows.
	 */
	static boolean shows(View view, int drawable) {
		return view.getBackground().getConstantState()
				.equals(view.getContext().getDrawable(drawable).getConstantState());
	}

	/**
	 * Advances the main looper's clock and runs each task that falls due on the way.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Before
	public void startTest() {
		// The device's part: the tone's length, which Robolectric's MediaPlayer cannot read.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// A device spends a moment between the countdown's start and its first tick.
		controller = Robolectric.buildActivity(TestActivity.class).create();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		activity = controller.start().resume().visible().get();
	}

	@Test
	public void countdownEndsThenTheTonePlays() {
		assertTrue(activity.dialog.isShowing());
		assertTrue(shows(activity.timer, R.drawable.s03));
		idleFor(1000);
		assertTrue(shows(activity.timer, R.drawable.s02));
		idleFor(1000);
		assertTrue(shows(activity.timer, R.drawable.s01));
		// At 2 s the player has not been created yet; it exists and plays once the countdown
		// closes, by 4 s.
		assertNull(activity.mediaPlayer);
		idleFor(2000);
		assertFalse(activity.dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
	}

	@Test
	public void frequencyAndStatesFollowThePlayUntilTheResultOpens() {
		idleFor(4000 + 9500);
		// hz shows the position of the last 100 ms tick: 20000 Hz less 1 Hz per 1.8 ms
		long shownHz = Long.parseLong(activity.hz.getText().toString().replace(" Hz", ""));
		// The tick lags the position by up to 100 ms, so the position less 50 must lie within 52
		// of the tick's time. For example, 14750 Hz maps to (20000 - 14750) × 1.8 = 9450 ms,
		// against a position near 9500.
		assertEquals(activity.mediaPlayer.getCurrentPosition() - 50, (20000 - shownHz) * 1.8, 52);
		assertTrue(shows(activity.findViewById(R.id.state3), R.drawable.dots_02));
		assertTrue(shows(activity.findViewById(R.id.state1), R.drawable.dots_02));
		assertTrue(shows(activity.findViewById(R.id.state4), R.drawable.dots_01));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Another 20.5 s brings playback to 30 s, the tone's full length, and the result opens
		// without a click.
		idleFor(20500);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), result.getComponent().getClassName());
		// The last check works out as 20000 - 16055.6, so the frequency passed on is at most 3944.
		assertEquals(activity.getString(R.string.like_a_stone), result.getStringExtra("title"));
		assertEquals(activity.getString(R.string.like_a_stoneDesc), result.getStringExtra("desc"));
		// the frequency of the 100 ms tick before the last second of the 30 s tone
		assertTrue(Long.parseLong(result.getStringExtra("currentFrequency")) <= 20000 - 28900 / 1.8);
	}

	@Test
	public void pauseOpensTheResultAndLeavingReleasesThePlayer() {
		// Five seconds into playback the pause button opens the result at once and pauses the
		// player; destroying the activity then releases the player.
		idleFor(4000 + 5000);
		activity.findViewById(R.id.pauseButton).performClick();
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.unbelieveble), result.getStringExtra("title"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
	}

	@Test
	public void turningTheScreenDuringTheCountdownPlaysOneTone() {
		// Recreating during the countdown must leave one tone: the first instance's player stays
		// null and the new instance plays.
		controller.recreate();
		idleFor(4000);
		assertNull(activity.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(controller.get().mediaPlayer).getState());
	}

	@Test
	public void aPositionOnAWindowsBoundKeepsTheStateBefore() throws Exception {
		// A position exactly on 4500 keeps state 0 and 4501 moves to state 1, so a window's bound
		// belongs to the earlier state.
		activity.recognizeState(4499);
		activity.recognizeState(4500);
		assertEquals(0, (int) activity.currentState);
		activity.recognizeState(4501);
		assertEquals(1, (int) activity.currentState);
	}

	@Test
	public void resultScreenShowsItsExtrasReplaysAndSaysWhenOffline() {
		Intent intent = new Intent().putExtra("currentFrequency", "15000")
				.putExtra("title", "Amazing").putExtra("desc", "You hear it");
		FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
		assertEquals("15000", ((TextView) finish.findViewById(R.id.frequency)).getText().toString());
		assertEquals("Amazing", ((TextView) finish.findViewById(R.id.title)).getText().toString());
		assertEquals("You hear it", ((TextView) finish.findViewById(R.id.desc)).getText().toString());

		finish.findViewById(R.id.replayButton).performClick();
		assertEquals(TestActivity.class.getName(),
				shadowOf(finish).getNextStartedActivity().getComponent().getClassName());

		// Online, the save button shows no toast; offline, it shows the no-connection text,
		// centred and long.
		finish.findViewById(R.id.saveButton).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		MainActivityTest.goOffline();
		finish.findViewById(R.id.saveButton).performClick();
		assertEquals(finish.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
