package com.lantelix.hearingtest.net;

import android.content.Context;

/**
 * Connection state for the result screen, asked of the more-apps Network.
 */
public class Network {
	private Context context;

	public Network(Context context) {
		this.context = context;
	}

	public boolean isOffline() {
		return !com.solrivo.moreapps.Network.isOnline(context);
	}
}
