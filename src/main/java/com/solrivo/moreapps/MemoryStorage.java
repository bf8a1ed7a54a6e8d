/*
 * Keeps a list of promoted apps in default shared preferences as a Base64 string of a
 * Java-serialized list, together with a save timestamp, a viewed flag and PNG icons in app-private
 * files. The in-memory list is loaded at construction and reloaded by getApps, while saveApps and
 * clearMobileAppsCashe replace it and write it back. isAppListExpired compares the timestamp
 * written by saveApps against a caller-given number of days.
 */
package com.solrivo.moreapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoryStorage {
	private static final String TAG = "MemoryStorage";
	private static final String DATA_KEY = "Apps";
	private static final String CACHE_DATE_KEY = "CacheDate";
	private static final String DATA_UPDATE_DATE_KEY = "DataUpdateDate";
	private Context context;
	private SharedPreferences preferences;
	private List<MobileApp> data;
	private DateFormat dateFormat;
	private int cacheValidDays;

	public MemoryStorage(Context context) {
		cacheValidDays = 10;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		data = new ArrayList<MobileApp>();
		refresh();
	}

	public void saveApps(List<MobileApp> mobileApps) {
		// The given list becomes the in-memory list as is, and saving also stamps the current
		// time, which restarts the expiry period.
		data = mobileApps;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATA_KEY, serialize());
		editor.commit();
		saveAppsUpdateDate();
	}

	public List<MobileApp> getApps() {
		// The list is re-read from preferences on every call; if the stored string is blank or
		// fails to decode, the previous in-memory list is returned.
		refresh();
		return data;
	}
	
	/**
	 * No reload happens here, so this counts whatever list was last loaded or saved.
	 */
	public int getNumberOfApps() {
		return data.size();
	}

	/**
	 * Also true after clearMobileAppsCashe, which stores a serialized empty list rather than
	 * removing the key.
	 */
	public boolean isAppListSet() {
		return preferences.getString(DATA_KEY, null) != null;
	}
	
	public void saveAppsUpdateDate() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(DATA_UPDATE_DATE_KEY, Calendar.getInstance().getTimeInMillis());
		editor.commit();
	}
	
	public boolean isAppListExpired(int validityPerionInDays) {
		long dataUpdateTimestamp = preferences.getLong(DATA_UPDATE_DATE_KEY, 0);
		// The 24L keeps the multiplication in long arithmetic; 10 days gives 864,000,000 ms. With
		// no saved timestamp the default is 0, so any positive period counts as expired.
		long validityPeriodInMillis = validityPerionInDays * 24L * 3600 * 1000;
		return dataUpdateTimestamp + validityPeriodInMillis < Calendar.getInstance().getTimeInMillis();
	}
	
	public void clearMobileAppsCashe() {
		// The update timestamp is not reset here, so the list stays expired until saveApps is
		// called.
		data = new ArrayList<>();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATA_KEY, serialize());
		editor.commit();
	}
	
	public boolean areAppsViewed() {
		return preferences.getBoolean("Viewed", false); 
	}
	
	public void markAppsAsViewed(boolean viewed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Viewed", viewed);
		editor.commit();
	}

	private void refresh() {
		// A missing key reads as "", which deserialize ignores.
		deserialize(preferences.getString(DATA_KEY, ""));
	}

	private String serialize() {
		String serialized = "";

		try {
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(byteos);
			oos.writeObject(data);
			oos.flush();
			// MobileApp must be Serializable for writeObject to succeed; on any exception the
			// error is logged and "" is returned.
			serialized = Base64.encodeToString(byteos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return serialized;
	}

	@SuppressWarnings("unchecked")
	private void deserialize(String serialized) {
		if (serialized != null && !"".equals(serialized.trim())) {
			try {
				byte data[] = Base64.decode(serialized, Base64.DEFAULT);
				ByteArrayInputStream byteis = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(byteis);
				// The stored object must be an ArrayList of MobileApp; a failed read or cast is
				// logged and leaves this.data unchanged.
				this.data = (ArrayList<MobileApp>) ois.readObject();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

    public boolean saveImageToSorage(String fileName, Bitmap bitmapImage) {
    	
        boolean result = false;
        try{
            // The file is named after the package name plus ".png" and is private to this app; an
            // existing file is overwritten.
            FileOutputStream fos = context.openFileOutput(fileName + ".png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            result = true;
        } catch(Exception e) {
        	Log.e("saveToInternalStorage()", e.getMessage());
        }
        
        return result;
    }

    public Bitmap loadImageFromStorage(String fileName) {
    	Bitmap bitmap;

        try {
            File f = context.getFileStreamPath(fileName + ".png");
            FileInputStream fin = new FileInputStream(f);
            // decodeStream returns null for undecodable data; a missing file throws and also
            // yields null.
            bitmap = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (Exception e) {
            Log.e("getThumbnail() on internal storage", e.getMessage());
            bitmap = null;
        }
        
        return bitmap;
    }
}
