/*
 * Stand-in for the Capptain SDK's agent (com.evriza.capptain.android.sdk), an audience-measurement
 * service no registry serves: keeps each report it is given (screen starts and ends, events, app
 * infos) in a list and logs it; nothing leaves the device.
 */
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CapptainAgent {
	private static final String TAG = "CapptainAgent";
	private static CapptainAgent instance;

	/** Every report, oldest first: its kind ("startActivity", ...), name and extras. */
	public final List<Object[]> reports = new ArrayList<>();

	private CapptainAgent() {
	}

	public static synchronized CapptainAgent getInstance(Context context) {
		if (instance == null) {
			instance = new CapptainAgent();
		}
		return instance;
	}

	public void startActivity(Activity activity, String activityName, Bundle extras) {
		keep("startActivity", activityName, extras);
	}

	public void endActivity() {
		keep("endActivity", null, null);
	}

	public void sendEvent(String eventName, Bundle extras) {
		keep("sendEvent", eventName, extras);
	}

	public void sendAppInfo(Bundle appInfo) {
		keep("sendAppInfo", null, appInfo);
	}

	private synchronized void keep(String kind, String name, Bundle extras) {
		reports.add(new Object[] { kind, name, extras });
		Log.d(TAG, kind + " " + name + " " + extras);
	}
}
