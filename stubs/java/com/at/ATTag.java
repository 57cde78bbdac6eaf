/*
 * Stand-in for the AT Internet (Xiti) tagging SDK (com.at), an audience-measurement service no
 * registry serves: keeps the settings it is given and every tag sent (see ATParams.xt_sendTag),
 * and logs them; nothing leaves the device.
 */
package com.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ATTag {
	static final String TAG = "ATTag";

	/** The parameters of every tag sent, oldest first. */
	public static final List<Map<String, String>> SENT_TAGS = new ArrayList<>();

	private final String uniqueId;
	private final String subdomain;
	private final String siteId;
	private final String subsite;
	private boolean modeDebug;

	private ATTag(String uniqueId, String subdomain, String siteId, String subsite) {
		this.uniqueId = uniqueId;
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsite = subsite;
	}

	/** The visitor's id is made once per install and kept in the app's preferences. */
	public static synchronized ATTag init(Context context, String subdomain, String siteId, String subsite) {
		SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String uniqueId = preferences.getString("unique_id", null);
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			preferences.edit().putString("unique_id", uniqueId).apply();
		}
		Log.d(TAG, "init " + subdomain + " site " + siteId + " subsite " + subsite);
		return new ATTag(uniqueId, subdomain, siteId, subsite);
	}

	public void setModeDebug(boolean modeDebug) {
		this.modeDebug = modeDebug;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	static synchronized void send(Map<String, String> params) {
		SENT_TAGS.add(params);
		Log.d(TAG, "tag " + params);
	}
}
