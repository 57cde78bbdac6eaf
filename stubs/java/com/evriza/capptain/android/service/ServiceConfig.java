/*
 * Stand-in for the Capptain SDK's service settings (com.evriza.capptain.android.service), which no
 * registry serves: only the Level type that the app's event builders name.
 */
package com.evriza.capptain.android.service;

public class ServiceConfig {
	public enum Level {
	}
}
