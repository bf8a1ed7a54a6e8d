/*
 * Runs the hearing test: a four-second countdown dialog, then playback of a bundled audio track
 * while a 100 ms handler loop follows the playback position. On each tick the elapsed milliseconds
 * are mapped to one of eight result states through the time windows in RANGS and to a displayed
 * frequency, and the reached state is highlighted. Playback ends when the user presses the button
 * or when the loop finds no seconds remaining. Either way finishAction passes the last frequency,
 * plus the title and description for the current state, to FinishActivity. currentState and
 * currentFrequency are written by the loop and read at the end.
 */
package com.lantelix.hearingtest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {
	private CircularSeekBar seekbar;
	public TextView hz;
	MediaPlayer mediaPlayer;
	/**
	 * Countdown length and tick interval in milliseconds, giving the popup four one-second steps.
	 */
	public final long time = 4000;
	public final long millisSecond = 1000;
	Boolean isPlaying = false;
	public Dialog dialog;
	public TextView txtView;
	public ImageView dot;
	Integer range;
	private AnimationDrawable frameAnimation;
	long minTime;
	long maxTime;
	long fromHz;
	long toHz;
	ImageView timer;
	CountDownTimer countDownTimer;
	private double timeElapsed = 0, finalTime = 0;

	private Handler durationHandler = new Handler();
	public long currentFrequency;
	/**
	 * Frequency in Hz at time zero, which setHz counts down from.
	 */
	public long startRange = 20000;
	public long endRange = 39000;
	/**
	 * Index into stateDot, stateTxt, rangeTitle and rangeDesc, which each have eight entries, so
	 * it must stay within 0 to 7. It starts at 0, so an early finish reports the first result.
	 */
	public Integer currentState = 0;
	final int[] stateDot = new int[] { R.id.state1, R.id.state2, R.id.state3,
			R.id.state4, R.id.state5, R.id.state6, R.id.state7, R.id.state8 };
	
	final int[] stateTxt = new int[] { R.id.stateTxt1, R.id.stateTxt2, R.id.stateTxt3,
			R.id.stateTxt4, R.id.stateTxt5, R.id.stateTxt6, R.id.stateTxt7, R.id.stateTxt8 };
	
	final int[] rangeTitle = new int[] { R.string.marvelous, R.string.unbelieveble,R.string.amazing, R.string.very_good,
			R.string.fair, R.string.poor, R.string.old_person, R.string.like_a_stone };
	
	final int[] rangeDesc = new int[] { R.string.marvelousDesc, R.string.unbelievebleDesc, R.string.amazingDesc, R.string.very_goodDesc,
			R.string.fairDesc, R.string.poorDesc, R.string.old_personDesc, R.string.like_a_stoneDesc };


	// Playback time windows (ms) mapped to result states and frequency bands
	String RANGS = "[{\"state\":\"0\",\"minTime\":\"0\",\"maxTime\":\"4500\",\"fromHz\":\"20000\",\"toHz\":\"17431\"},{\"state\":\"1\",\"minTime\":\"4500\",\"maxTime\":\"9000\",\"fromHz\":\"17431\",\"toHz\":\"15017\"},{\"state\":\"2\",\"minTime\":\"9000\",\"maxTime\":\"10500\",\"fromHz\":\"15017\",\"toHz\":\"14221\"},{\"state\":\"3\",\"minTime\":\"10500\",\"maxTime\":\"12500\",\"fromHz\":\"14221\",\"toHz\":\"13146\"},{\"state\":\"4\",\"minTime\":\"12500\",\"maxTime\":\"14500\",\"fromHz\":\"13146\",\"toHz\":\"12072\"},{\"state\":\"5\",\"minTime\":\"14500\",\"maxTime\":\"16500\",\"fromHz\":\"12072\",\"toHz\":\"10998\"},{\"state\":\"6\",\"minTime\":\"16500\",\"maxTime\":\"20000\",\"fromHz\":\"10998\",\"toHz\":\"9114\"},{\"state\":\"7\",\"minTime\":\"20000\",\"maxTime\":\"30000\",\"fromHz\":\"9114\",\"toHz\":\"3900\"}]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// The dialog starts the countdown before the seek bar is looked up, but playback begins
		// only when the timer finishes, after onCreate has set both views.
		showPopupTimer();
		seekbar = (CircularSeekBar) findViewById(R.id.seekBar);
		// Read-only so the user cannot seek; progress comes only from updateSeekBarTime.
		seekbar.setReadOnly(true);
		hz = (TextView) findViewById(R.id.hz);
	}

	private void showPopupTimer() {
		dialog = new Dialog(this, R.style.CutomDialog);
		dialog.setContentView(R.layout.popup);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.windowAnimations = R.style.DialogAnimation;
		dialog.setCancelable(false);
		timer = (ImageView) dialog.findViewById(R.id.timer);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
		startTimer();
	};

	private void startTimer() {
		// Indexed by the whole seconds remaining: 3 selects s03, 2 selects s02, and 1 or 0 selects
		// s01, which is why s01 is listed twice.
		int[] ids = { R.drawable.s01, R.drawable.s01, R.drawable.s02,
				R.drawable.s03};
		countDownTimer = new CountDownTimer(time, millisSecond) {
			long seconds;

			@Override
			public void onTick(long millisUntilFinished) {
				seconds = millisUntilFinished / millisSecond;
				timer.setBackgroundResource(ids[(int) seconds]);
			}

			@Override
			public void onFinish() {
				// Playback starts only after the popup has been dismissed.
				if (dialog != null) {
					dialog.dismiss();
					playAudio();
				}
			}
		}.start();
	}

	public void playAudio() {
		try {
			// isPlaying stops a second player being created while one is playing; the completion
			// listener resets it.
			if (!isPlaying) {
				mediaPlayer = new MediaPlayer();
				AssetFileDescriptor descriptor = getAssets().openFd("test.mp3");
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				// The descriptor can be closed once setDataSource has taken its file descriptor,
				// offset and length.
				descriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;
				timeElapsed = mediaPlayer.getCurrentPosition();
				seekbar.setProgress((int) timeElapsed);
				// Removes any pending tick before posting, so only one update loop runs at a time.
				durationHandler.removeCallbacks(updateSeekBarTime);
				durationHandler.postDelayed(updateSeekBarTime, 100);
				finalTime = mediaPlayer.getDuration();
				seekbar.setClickable(false);
				// The seek bar's maximum equals the track length in ms, so progress values match
				// player positions directly.
				seekbar.setMax((int) finalTime);
			}

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mPlayer) {
					// On natural completion the player is released and the update loop is stopped.
					mediaPlayer.release();
					isPlaying = false;
					durationHandler.removeCallbacks(updateSeekBarTime);
				}
			});

		} catch (IllegalArgumentException e) {
			Log.d("Illegal argument  on ", "" + e);
		} catch (IllegalStateException e) {
			Log.d("Illegal State on ", "" + e);
		} catch (IOException e) {
			Log.d("I/O exception on ", "" + e);
		}
	}

	private Runnable updateSeekBarTime = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				timeElapsed = mediaPlayer.getCurrentPosition();
				seekbar.setProgress((int) timeElapsed);
				double timeRemaining = finalTime - timeElapsed;
				// Seconds part of the remaining time after whole minutes are removed: 65,400 ms
				// left gives 65 − 60 = 5. When this reaches 0, playback pauses and the result
				// screen opens.
				long mSec = TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining));
				if (mSec == 0) {
					mediaPlayer.pause();
					finishAction();
				}
				try {
					// A JSON error only prints the stack trace, and the frequency display still
					// updates.
					recognizeState((int) timeElapsed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setHz((long)timeElapsed);
				
				// Reposts only while seconds remain, so the loop ends after the finishing tick.
				if (mSec != 0) {
					durationHandler.postDelayed(this, 100);
				}
			}
		}

	};

	public void onButtonClickPause(View v) {
		// The loop is stopped before pausing, so no tick runs after the result screen is
		// requested.
		durationHandler.removeCallbacks(updateSeekBarTime);
		mediaPlayer.pause();		
		finishAction();
	}

	public void finishAction() {
		Intent intent = new Intent(this, FinishActivity.class);
		// The frequency is sent as a string to match the getStringExtra read in FinishActivity.
		intent.putExtra("currentFrequency", "" + this.currentFrequency);		
		intent.putExtra("title", getResources().getString(rangeTitle[this.currentState]));
		intent.putExtra("desc", getResources().getString(rangeDesc[this.currentState]));
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the ticks while the activity is not visible; the player is released only in
		// onDestroy.
		durationHandler.removeCallbacks(updateSeekBarTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the countdown keeps onFinish from starting playback after the activity is
		// destroyed.
		countDownTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	public void recognizeState(int miliseconds) throws JSONException {
		// RANGS is parsed again on every call, which means on every 100 ms tick.
		JSONArray jsonarray = new JSONArray(RANGS);
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject obj = jsonarray.getJSONObject(i);
			this.minTime = Long.parseLong(obj.getString("minTime"));
			this.maxTime = Long.parseLong(obj.getString("maxTime"));
			// Both bounds are exclusive. 9,500 ms matches window 2 (9,000 to 10,500), but exactly
			// 9,000 matches none and leaves currentState at its previous value. Past 30,000 ms no
			// window matches, so state 7 is kept.
			if (miliseconds > this.minTime && miliseconds < this.maxTime) {
				this.range = Integer.parseInt(obj.getString("state"));
				this.currentState = range;
			}
		}
		// Highlights the current state on every tick. Earlier dots are never reset, so every state
		// reached stays marked.
		setView(currentState);
		
	}

	public void setView(Integer state) {
		findViewById(stateDot[state]).setBackgroundResource(R.drawable.dots_02);
		txtView = (TextView) findViewById(stateTxt[state]);
		txtView.setTextAppearance(this, R.style.activeState);
	}
	
	public void setHz(long res){
		// Falls by one hertz per 1.8 ms: at 9,000 ms the display reads 20000 − 5000 = 15000 Hz.
		currentFrequency = this.startRange - (long) (res / 1.8);
		hz.setText(currentFrequency + " Hz");		
	}
	
	/**
	 * Replaces the state's dot background with a frame animation and keeps a reference to it, so
	 * stopAnimationDot stops the one started last.
	 */
	public void startAnimationDot(Integer state){
		dot = (ImageView) findViewById(stateDot[state]);
		if (dot != null){
			dot.setBackgroundResource(R.drawable.animation_dot);
			frameAnimation =  (AnimationDrawable) dot.getBackground();
			frameAnimation.start();
		}
	}
	
	public void stopAnimationDot(){
		if (frameAnimation !=null){
			frameAnimation.stop();
		}
		
	}
	
}
