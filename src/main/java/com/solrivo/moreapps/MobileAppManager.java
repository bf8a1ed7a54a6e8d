/*
 * Fetches a JSON list of promoted apps, caches it through MemoryStorage and launches the chosen
 * app or opens its store page. downloadAppList clears the cache once it is older than the
 * configured number of days, reuses a non-empty stored list, and otherwise starts a background
 * AppDownloader when the device is online. The downloader parses each entry, saves its icon and
 * drops blocked packages and this app's own. Then, on the main thread, it appends the results to
 * mobileApps, persists them and notifies the listener. The static downloader field keeps a second
 * download from starting, across instances, while one is unfinished.
 */
package com.solrivo.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppManager {
	private static final String TAG = "MobileAppManager";
	private static final int DEFAULT_APPS_EXPIRATION_DAYS = 10;

	private Context context;
	private String url = "http://apps-host.example/apps.json";

	private static final String TAG_APPS = "apps";
	private static final String TAG_PACKAGE = "package";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_IMAGE = "image";

	public static interface OnAppDownloadFinishedListener {
        void onFinish(int numberOfApps);
    }

	private OnAppDownloadFinishedListener listener;

	// Shared across instances so that the app list is not downloaded several times at once
	public static AppDownloader appDownloader;

	private List<MobileApp> mobileApps;
	private MemoryStorage memoryStorage;
	private Network network;
	private String language = "en";
	private int appsExpirationDays;
	
	private Set<String> blackList;

	public MobileAppManager(Context context) {
		this.mobileApps = new ArrayList<MobileApp>();
		
		this.context = context;
		
		memoryStorage = new MemoryStorage(context);
		network = new Network();
		language = Locale.getDefault().getLanguage();
		
		try {
			// The "moreAppsExpirationDays" string resource overrides the default; a missing
			// resource yields "10", and a non-numeric one also falls back to 10.
			appsExpirationDays = Integer.valueOf(getStringResourceByName("moreAppsExpirationDays", "" + DEFAULT_APPS_EXPIRATION_DAYS));
		}
		catch (NumberFormatException e) {
			appsExpirationDays = DEFAULT_APPS_EXPIRATION_DAYS;
		}
	}

	public void downloadAppList() {
		Log.d(TAG, "downloadAppList START without");

		downloadAppList(null);
	}

	public void downloadAppList(OnAppDownloadFinishedListener listener) {
		// Any status other than FINISHED, meaning pending or running, makes this call a no-op.
		if (appDownloader != null && appDownloader.getStatus() != AsyncTask.Status.FINISHED) {
			Log.d(TAG, "downloadAppList is still RUNNING!");
			return;
		}

		// Clearing first leaves a stored but empty list, so the size check below falls through to
		// a fresh download.
		if(memoryStorage.isAppListExpired(appsExpirationDays)) {
			memoryStorage.clearMobileAppsCashe();
		}

		Log.d(TAG, "downloadAppList START with Listener");

		// The listener is called only from onPostExecute, so none of the return paths in this
		// method notify it.
		this.listener = listener;
		// Make sure we download the list only once
		if (memoryStorage.isAppListSet()) {
			mobileApps = memoryStorage.getApps();
			if (mobileApps.size() > 0) {
				Log.d(TAG, "Mobile Aps already stored: " + mobileApps.size());
				return;
			}
			
		}

		// When offline nothing is scheduled, and mobileApps keeps its current contents.
		if (Network.isOnline(context)) {
			appDownloader = new AppDownloader();
			Log.d(TAG, "appDownloader.execute()");
			appDownloader.execute();
		}
	}
	
	public int getNumberOfApps() {
		// Counts the storage's last-loaded list, which can differ from mobileApps while a download
		// is running.
		return memoryStorage.getNumberOfApps();
	}
	
	public void markAppsAsViewed(boolean viewed) {
		memoryStorage.markAppsAsViewed(viewed);
	}

	public boolean areAppsViewed() {
		return memoryStorage.areAppsViewed();
	}

	public List<MobileApp> getMobileApps() {
		// The download may run in the background, so the returned list can still be empty; items
		// are added to the same list object when the download finishes.
		downloadAppList();
		
		updateInstallationData();
		
		return mobileApps;
	}
	
	private String getStringResourceByName(String aString, String defaultValue)
	{
	  String packageName = context.getPackageName();
	  int resId = context.getResources().getIdentifier(aString, "string", packageName);
	  // getIdentifier returns 0 when no string resource has that name in this app's package.
	  return resId != 0 ? context.getString(resId) : defaultValue;
	}

	public Bitmap getBitmap(MobileApp mobileApp) {
		
		// The icon saved by the downloader under the package name is tried first, and the image
		// URL only if that load fails.
		Bitmap result = memoryStorage.loadImageFromStorage(mobileApp.getPackageName());
		if(result == null) {
			try {
				result = network.downloadBitmap(mobileApp.getImage());
			} catch(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return result;
	}

	private void updateInstallationData() {
		PackageManager pm = context.getPackageManager();
		for (MobileApp mobileApp : mobileApps) {
			try {
				// Only success or NameNotFoundException matters here; the returned package info is
				// unused.
				pm.getPackageInfo(mobileApp.getPackageName(), PackageManager.GET_ACTIVITIES);

				mobileApp.setInstalled(true);
			} catch (PackageManager.NameNotFoundException e) {
				mobileApp.setInstalled(false);
			}
		}
	}

	public void run(MobileApp mobileApp) {
		Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(mobileApp.getPackageName());
		context.startActivity(LaunchIntent);
	}

	public void openInAppStore(MobileApp mobileApp) {
		try {
			// The market scheme opens a store app; if no activity handles it, the web URL is
			// opened instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mobileApp.getPackageName())));
		}
		catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mobileApp.getPackageName())));
		}
	}

	public void runOrOpenInAppStore(MobileApp mobileApp) {
		if (mobileApp.isInstalled()) {
			run(mobileApp);
		} else {
			openInAppStore(mobileApp);
		}
	}

	/**
	 * Runs the network request and parsing off the main thread; results reach the shared list only
	 * in onPostExecute.
	 */
	private class AppDownloader extends AsyncTask<Void, Void, Void> {
		// Filled in the background and handed to mobileApps on the main thread.
		private List<MobileApp> downloadedApps = new ArrayList<MobileApp>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "JASON download start");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Resource values override the defaults when present
			url = getStringResourceByName("moreAppsUrl", url);
			
			// Get black listed packages from string resources
			String blackListString = getStringResourceByName("moreAppsBlockedPackages", "");
			// Entries are split on commas without trimming, so "a, b" yields "a" and " b"; an
			// empty resource yields a set holding just "".
			blackList = new HashSet<String>(Arrays.asList(blackListString.split(",")));

			// Making a request to url and getting response
			String jsonStr = network.makeServiceCall(url, Network.GET);
			Log.d(TAG, "Response:" + jsonStr);

			if (jsonStr != null) {
				try {
					// A missing field or malformed entry throws JSONException, which ends the loop
					// but keeps the apps already added.
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray apps = jsonObj.getJSONArray(TAG_APPS);

					// looping through All Apps
					for (int i = 0; i < apps.length(); i++) {
						JSONObject appJson = apps.getJSONObject(i);

						MobileApp mobileApp = new MobileApp();

						mobileApp.setPackageName(appJson.getString(TAG_PACKAGE));
						mobileApp.setName(appJson.getString(TAG_NAME));
						mobileApp.setDescription(appJson.getString(TAG_DESCRIPTION));
						mobileApp.setImage(appJson.getString(TAG_IMAGE));

						try {
							// A failed download, or a null bitmap that makes toString throw, skips
							// the entry entirely.
							Bitmap bitmap = network.downloadBitmap(mobileApp.getImage());

                            Log.d(TAG, "Bitmap: " + bitmap.toString());

                            // The icon is saved before the filter below, so blocked apps still
                            // have their images stored.
                            memoryStorage.saveImageToSorage(mobileApp.getPackageName(), bitmap);
						}
						catch(Exception e) {
							Log.e(TAG, "ImageUrl not working: " + mobileApp.getImage(), e);
							continue;
						}

						// Skips blocked packages and this app itself.
						if(!blackList.contains(mobileApp.getPackageName()) && !context.getPackageName().equals(mobileApp.getPackageName())){
							downloadedApps.add(mobileApp);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "JSON file error: " + e.getMessage(), e);
				}
			} else {
				Log.e(TAG, "Couldn't get any data from the url: " + url);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			// Appends to the existing list, so entries already held in mobileApps are kept.
			mobileApps.addAll(downloadedApps);
			// An empty result is not saved, so the next call tries to download again.
			if (mobileApps.size() > 0) {
				memoryStorage.saveApps(mobileApps);
			}

			if (listener != null) {
				// Reports the total size of mobileApps after the append, not only the newly
				// downloaded count.
				listener.onFinish(mobileApps.size());
			}

			Log.d(TAG, "JASON download finished");
		}
	}
}
