/*
 * Reports whether the device has a usable network connection, through one eagerly created shared
 * instance.
 */
package com.fenvotix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
	private static NetworkStatus instance = new NetworkStatus();
	private ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;
	private boolean connected = false;


	public static NetworkStatus getInstance() {
		return instance;
	}

	public boolean isOnline(Context con) {
		try {
			connectivityManager = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// True only when an active network exists and is both available and connected; no
			// active network gives false.
			connected = networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected();
			return connected;

		} catch (Exception e) {
			ALog.v("connectivity", e.toString());
		}
		// After an exception, returns the stored result of the previous completed check, or false
		// if none completed.
		return connected;
	}

}
