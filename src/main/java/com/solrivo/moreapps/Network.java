/*
 * Provides three network tasks: a connectivity check, a request that returns the body as text, and
 * an image download. makeServiceCall reports failure by returning null, while downloadBitmap
 * throws, so callers handle the two differently.
 */
package com.solrivo.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls for the app list: the list's JSON and the apps' images.
 */
public class Network {
	private static final String TAG = "Network";
	/**
	 * Any other method value sends POST.
	 */
	public final static int GET = 1;

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; MainActivityTest's goOffline
		// relies on this.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Returns the response body, or null when the call fails.
	 */
	public String makeServiceCall(String url, int method) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method == GET ? "GET" : "POST");
			// An error status such as 404 makes getInputStream throw, so that case also ends in
			// null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a '\n', so the text always ends with one and CR-LF breaks become
				// '\n'.
				body.append(line).append('\n');
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			Log.e(TAG, "makeServiceCall: " + url, e);
			return null;
		}
	}

	/**
	 * Throws when the image cannot be fetched.
	 */
	public Bitmap downloadBitmap(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
