/*
 * Home screen that loads a banner ad and a full-screen ad, then shows a more-apps button once the
 * app list has been downloaded. onCreate creates the app manager that the download callback,
 * onStart and the more-apps click all use. The intro button shows the full-screen ad, if it is
 * ready, before opening the intro screen.
 */
package com.lantelix.hearingtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solrivo.moreapps.MobileAppManager;

public class MainActivity extends Activity {
	private static final String TAG = "hearingTestMainActivity";
	private TextView mResult;
	private final static String INVITE_MESSAGE = "I invite you to join me";

	private MobileAppManager mobileAppManager;
	
	private ImageView moreAppsButton;
	
	private InterstitialAd interstitial;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prepareAds();
		configureViews();

		prepareMoreAppsButton();

	}

	/**
	 * One request object loads both the layout banner and the interstitial, whose unit id comes
	 * from a string resource.
	 */
	private void prepareAds() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Load the adView.
		AdView adView = (AdView) findViewById(R.id.adView);   
		adView.loadAd(adRequest); 
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.adsBannerIdFullscreen));  
		interstitial.loadAd(adRequest);               
	}
	
	/**
	 * Shows the interstitial only once it has finished loading; otherwise nothing is shown and the
	 * caller carries on.
	 */
	public void displayInterstitial() {
		  if (interstitial.isLoaded()) {
			  interstitial.show();
		  }
		}

	
	@Override
	public void onBackPressed () {
		finish();
		super.onBackPressed();
	}
	
	private void configureViews() {
		moreAppsButton = (ImageView) findViewById(R.id.moreAppsButton);
	}

	private void prepareMoreAppsButton() {
		mobileAppManager = new MobileAppManager(this);

		// The callback ignores the count it receives and reveals the button whenever the download
		// finishes.
		mobileAppManager.downloadAppList(new MobileAppManager.OnAppDownloadFinishedListener() {
			@Override
			public void onFinish(int numberOfGames) {
				showMoreAppsButton();
			}
		});
	}

	private void showMoreAppsButton() {
		moreAppsButton.setVisibility(View.VISIBLE);
		// Two icons tell whether the list has already been opened: apps2 once it has been viewed,
		// apps1 before.
		if (mobileAppManager.areAppsViewed()) {
			moreAppsButton.setBackgroundResource(R.drawable.apps2);
		} else {
			moreAppsButton.setBackgroundResource(R.drawable.apps1);
		}
	}

	public void showMoreApps(View view) {
		// Marked as viewed before launching, so the next call to showMoreAppsButton, for example
		// from onStart on return, picks the viewed icon.
		mobileAppManager.markAppsAsViewed(true);

		Intent intent = new Intent(this, MoreappsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already built mobileAppManager, so this is valid on the first start. If the
		// manager already reports apps, the button is shown at once instead of waiting for the
		// download callback.
		if (mobileAppManager.getNumberOfApps() > 0) {
			showMoreAppsButton();
		}

	}
	
	public void onButtonClickIntro(View v) {        	
		Intent intent = new Intent(this, IntroActivity.class);
	    // Called before startActivity; when no ad has loaded, the intro simply opens.
	    displayInterstitial();
		startActivity(intent);
	}
}
