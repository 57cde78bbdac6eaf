/*
 * Stand-in for the Capptain SDK (com.evriza.capptain.android.sdk), an audience-measurement service
 * no registry serves: the name a screen is reported under.
 */
package com.evriza.capptain.android.sdk;

public final class CapptainAgentUtils {
	private CapptainAgentUtils() {
	}

	public static String buildCapptainActivityName(Class<?> activityClass) {
		return activityClass.getSimpleName();
	}
}
