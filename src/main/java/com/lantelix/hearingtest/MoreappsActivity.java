/*
 * Lists other apps supplied by MobileAppManager, one row per app with its icon, name, description
 * and an action button. onCreate copies the manager's list into an array that backs a custom
 * ArrayAdapter. Each row stores its MobileApp as the tag of its button and its icon, so
 * openOrDownloadApp can recover the app from the clicked view and ask the manager to run it or
 * open it in the store.
 */
package com.lantelix.hearingtest;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.robototextview.util.RobotoTextViewUtils;
import com.devspark.robototextview.util.RobotoTypefaceManager;
import com.solrivo.moreapps.MobileApp;
import com.solrivo.moreapps.MobileAppManager;

import java.util.List;

public class MoreappsActivity extends ListActivity {
	private MobileAppManager manager;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapps);
		title = (TextView) findViewById(R.id.moreAppsTitle);

		manager = new MobileAppManager(this);
		List<MobileApp> mobileApps = manager.getMobileApps();
		// The array is sized to the list, so toArray fills it in place, and adapter positions
		// follow the list order.
		MobileApp[] apps = mobileApps.toArray(new MobileApp[mobileApps.size()]);

		MobileAppAdapter adapter = new MobileAppAdapter(this,
                R.layout.list_item, apps);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		MobileApp item = (MobileApp) l.getItemAtPosition(position);
	}

	public void openOrDownloadApp(View view) {
		// getView sets this tag on the row's button and icon, so either view can call this from
		// the layout.
		MobileApp mobileApp = (MobileApp) view.getTag();
		manager.runOrOpenInAppStore(mobileApp);
	}

	/**
	 * Adapter over a fixed MobileApp array that reuses recycled rows through a holder kept in each
	 * row's tag, so child views are looked up only when a row is inflated.
	 */
	public class MobileAppAdapter extends ArrayAdapter<MobileApp> {
		Context context;
		int layoutResourceId;
		MobileApp data[] = null;

		public MobileAppAdapter(Context context, int layoutResourceId,
				MobileApp[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is null for a new row. The layout is then inflated against the parent
			// for its layout params but not attached, and a holder is created and stored in the
			// tag. A recycled row reads its holder back instead.
			View row = convertView;
			MobileAppHolder holder = null;

			if (row == null) {
				// The cast needs the adapter to be built with an Activity context, which onCreate
				// does by passing this.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new MobileAppHolder();
				holder.appImage = (ImageView) row.findViewById(R.id.appImage);
				holder.appName = (TextView) row.findViewById(R.id.appName);
				holder.appDescription = (TextView) row
						.findViewById(R.id.appDescription);
				holder.runApp = (Button) row.findViewById(R.id.runApp);
				row.setTag(holder);
			} else {
				holder = (MobileAppHolder) row.getTag();

			}

			// Every field below is set again on each call, because a recycled row still shows the
			// previous app's values.
			MobileApp mobileApp = data[position];

			/** Sets images, title & desc */
			holder.appImage.setImageBitmap(manager.getBitmap(mobileApp));
			holder.appName.setText(mobileApp.getName());
			holder.appDescription.setText(mobileApp.getDescription());
			// Both views carry the app, so a click on either one identifies the row's app.
			holder.runApp.setTag(mobileApp);
			holder.appImage.setTag(mobileApp);

			/** Setting font and text for the button */
			Typeface tf = RobotoTypefaceManager
					.obtainTypeface(MoreappsActivity.this, RobotoTypefaceManager.Typeface.ROBOTO_BOLD);
			
			RobotoTextViewUtils.setTypeface(holder.runApp, tf);
			
			// Installed apps get the installed label, title colour and button background; others
			// get the get-it variants. Both branches set all three, so a recycled row never keeps
			// the other state's styling.
			if (mobileApp.isInstalled()) {
				holder.runApp.setText(getString(R.string.appButtonInstalled));
				holder.appName.setTextColor(getResources().getColor(
						R.color.colorTitleDownoladedApp));
				holder.runApp
						.setBackgroundResource(R.drawable.btn_more_installed);

			} else {
				holder.runApp.setText(getString(R.string.appButtonGetIt));
				holder.appName.setTextColor(getResources().getColor(
						R.color.colorTitleMoreApps));
				holder.runApp.setBackgroundResource(R.drawable.btn_more_app);
			}
			return row;

		}

		/**
		 * Holds the four child views of one row, filled once when the row is inflated.
		 */
		class MobileAppHolder {
			ImageView appImage;
			TextView appName;
			TextView appDescription;
			Button runApp;
		}
	}

}
