/*
 * Manages the app's start-up configuration. A bootstrap document from the server is saved to
 * shared preferences, and its message items and features are stored under their own keys. These
 * records are read back later to show start-up dialogs and to answer feature checks. The splash
 * screen calls doActions, which shows a dialog for each stored, compatible item not yet shown and
 * counts finished items in nbOfCall until it can call completeBootstrap. Version numbers decide
 * when a newer document is stored and when items and features are parsed again, and app and OS
 * version ranges filter what is stored and shown.
 */
package com.fenvotix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.R;
import com.fenvotix.activities.SplashActivity;
import com.fenvotix.api.BootStrapAPICall;
import com.fenvotix.model.Bootstrap;
import com.fenvotix.model.Bootstrap.BootstrapItem;
import com.fenvotix.model.Bootstrap.Feature;

import java.util.List;

public class BootstrapHelper {

	private static final String BOOTSTRAP_KEY = "BOOTSTRAP_KEY";
	
	private static final String BOOTSTRAP_NAME = "BOOTSTRAP";

	private static final String BOOTSTRAP_VERSION_KEY = "BOOTSTRAP_VERSION_KEY";
	
	private static final String FIRST_TIME = "firsttime";

	private Bootstrap bootstrap;

	private Context context;

	private static BootstrapHelper instance;

	private SplashActivity mActivity;

	private int nbOfCall;

	/**
	 * The stored bootstrap is read once here; setBootstrap later writes only to preferences, so
	 * doActions works from the copy read at construction.
	 */
	public BootstrapHelper(Context context) {
		this.context = context;
		bootstrap = getBootstrapFromSharedPreferences();
	}

	/**
	 * Returns the static instance when it is set, otherwise a new helper that rereads preferences.
	 */
	public static BootstrapHelper getInstance(Context context){
		return instance == null ? new BootstrapHelper(context) : instance;
	}

	/**
	 * Get bootstrap from server
	 */
	public void getBootstrapFromServer(ACLAsyncTaskCompleteCallback<ACLApiResult<Bootstrap>> callback){
		try {
			// The task gets the caller's callback and no progress dialog before execute starts the
			// call.
			BootStrapAPICall acApiCall = new BootStrapAPICall(context, 0);
			ACLAsyncTask<ACLApiResult<Bootstrap>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Bootstrap>>(context);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);

		}catch (Throwable t){
			throw t;
		}
	}
	/**
	 * Get bootstrap from shared preferences
	 * @return Bootstrap
	 */
	public Bootstrap getBootstrapFromSharedPreferences() {
		String bootstrapAsString = SharedPreferencesUtility.getStoredObject(context, BOOTSTRAP_KEY);
		return bootstrapAsString == null ? null : APIHelper.getGson().fromJson(bootstrapAsString, Bootstrap.class);
	}


	/**
	 * Get current Bootstrap Version
	 * @return
	 */
	private int getCurrentBootstrapVersion(){
		// Defaults to 0, so on first run any document with version 1 or higher is parsed.
		return SharedPreferencesUtility.getInstance(context).getIntPref(BOOTSTRAP_VERSION_KEY, 0);
	}

	/** Set Bootstrap version
	 * @param bootstrap
	 */
	private void setCurrentBootstrapVersion(Bootstrap bootstrap) {
		SharedPreferencesUtility.getInstance(context).saveIntPref(BOOTSTRAP_VERSION_KEY, bootstrap.getVersion());
	}

	/** Parse Bootstrap
	 * @param bootstrap
	 */
	public void parseBootstrap(Bootstrap bootstrap) {
		// Items and features are rewritten only when the incoming version exceeds the last parsed
		// one; e.g. stored 3 with incoming 3 skips everything, while incoming 4 stores both lists
		// and records 4. Null or empty lists are skipped, but the version is still recorded.
		if (bootstrap.getVersion() > getCurrentBootstrapVersion()){
			if( bootstrap.getBootstraps() != null && !bootstrap.getBootstraps().isEmpty()){
				setBootstrapItems(bootstrap.getBootstraps());
			}
			if(bootstrap.getFeatures() != null && !bootstrap.getFeatures().isEmpty()){
				setFeatures(bootstrap.getFeatures());
			}
			setCurrentBootstrapVersion(bootstrap);
		}
	}

	/**
	 * Do Bootstrap actions
	 * @param activity
	 */
	public void doActions(SplashActivity activity) {
		this.mActivity = activity;
		// Each item's path ends in launchIfFinished, either directly when it is not shown or from
		// the OK button, so with a non-empty list the activity completes only after every item has
		// reported.
		if (bootstrap != null && bootstrap.getBootstraps() != null && bootstrap.getBootstraps().size() > 0){
			for(BootstrapItem item : bootstrap.getBootstraps()){
				showMessage(activity, item);
			}
		}else{
			launchIfFinished();
		}
	}

	/**
	 * Show message from bootstrap
	 * @param activity
	 * @param item
	 */
	private void showMessage(final Activity activity, BootstrapItem item) {
		if (item != null && isBootstrapActivated(item)){
			// First-time items are saved as shown before the dialog appears, so
			// isBootstrapActivated rejects them on later runs even if the button is never pressed.
			if (item.getActivation().equals(FIRST_TIME)){
				item.setHasBeenShown(true);
				setBootstrapItem(item);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// A null or "nonblocking" mode gives a cancelable dialog whose OK counts the item. Any
			// other mode makes the dialog uncancelable, and its Quitter button finishes the
			// activity without counting, so the count cannot reach the item total.
			final boolean notBlocking = item.getPopup_mode() == null || item.getPopup_mode().equals("nonblocking") ? true:false;

			final SpannableString s = new SpannableString(item.getPopup_text());
			// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
			// into link spans; the movement method set after show() makes them clickable in the
			// message view.
			Linkify.addLinks(s, Linkify.ALL);
			builder.setCancelable(notBlocking)
			.setTitle("Informations")
			.setMessage(s)
			.setNeutralButton(notBlocking ?  "OK" : "Quitter", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (notBlocking){
						dialog.dismiss();
						launchIfFinished();
					}else{
						activity.finish();
					}
				}
			})
			.setIcon(R.drawable.ic_logo);
			AlertDialog alert = builder.create();
			alert.show();
			((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			launchIfFinished();
		}
	}


	/**
	 * Complete the bootstrap if all operations are done
	 */
	private void launchIfFinished() {
		// Example: with three items, the first two calls raise nbOfCall to 1 and 2, and only the
		// third, reaching 3, completes the bootstrap.
		if(bootstrap != null && bootstrap.getBootstraps() != null && bootstrap.getBootstraps().size() > 0){
			if (++nbOfCall == bootstrap.getBootstraps().size()){
				mActivity.completeBootstrap();
			}
		}else{
			mActivity.completeBootstrap();
		}
	}

	/**
	 * Set Bootstrap items
	 * @param bootstrap
	 */
	private void setBootstrapItems(List<BootstrapItem> bootstrap) {
		if (bootstrap != null && !bootstrap.isEmpty()){
			for(BootstrapItem item : bootstrap){
				setBootstrapItem(item);
			}
		}
	}

	/**
	 * Set a bootstrap item
	 * @param item
	 */
	private void setBootstrapItem(BootstrapItem item) {
		SharedPreferencesUtility.saveJSONObject(context, getPrefNameFromBootstrap(item), item);
	}
	
	/**
	 * @param item
	 * @return String key to store a Bootstrap
	 */
	public String getPrefNameFromBootstrap(BootstrapItem item){
		// For example, id 7 gives the key "BOOTSTRAP7"; items sharing an id overwrite each other.
		return BOOTSTRAP_NAME+item.getId();
	}

	/** Check is a Bootstrap is activated
	 * @param item
	 * @return boolean
	 */
	public boolean isBootstrapActivated(BootstrapItem item) {
		boolean activated = false;
		// App and OS ranges are checked on the passed item, but the shown flag comes from the
		// stored copy; an item that parseBootstrap never stored is never activated.
		String bootstrapAsString = SharedPreferencesUtility.getStoredObject(context, getPrefNameFromBootstrap(item));
		if (bootstrapAsString != null){
			BootstrapItem bootstrap = APIHelper.getGson().fromJson(bootstrapAsString, BootstrapItem.class);
			if (isBootstrapCompatibleForApp(item) && isBootstrapCompatibleForOS(item) && !bootstrap.isHasBeenShown()){
				activated = true;
			}
		}
		return activated;
	}

	private void setFeatures(List<Feature> features) {
		if (features != null && !features.isEmpty()){
			for(Feature f : features){
				setFeature(f);
			}
		}
	}

	private void setFeature(Feature feature) {
		// Features outside the app or OS range are not stored, so isFeatureEnabled later treats
		// them as having no record.
		if (feature != null && isFeatureCompatibleForApp(feature) && isFeatureCompatibleForOS(feature)){
			SharedPreferencesUtility.saveJSONObject(context, feature.getFeature_name(), feature);
		}
	}

	/**
	 * Return is a feature is enabled
	 * @param featureName
	 * @param version
	 * @return boolean
	 */
	public boolean isFeatureEnabled(String featureName, int version){
		// Defaults to enabled: a feature with no stored record counts as on. Only a stored feature
		// can turn it off, through a state other than "activated" or a failed range check.
		boolean enabled = true;
		String featureAsString = SharedPreferencesUtility.getStoredObject(context, featureName);
		if (featureAsString != null){
			Feature feature = APIHelper.getGson().fromJson(featureAsString, Feature.class);
			if (!feature.getState().equals("activated") || !isFeatureCompatibleForApp(feature)|| !isFeatureCompatibleForOS(feature) || !isFeatureCompatibleInVersion(feature, version)){
				enabled = false;
			}
		}
		return enabled;
	}

	private boolean isFeatureCompatibleForApp(Feature feature){
		boolean compatible = false;
		int app_version = 0;
		try {
			// If the package lookup fails, the version stays 0. The bounds are inclusive, e.g.
			// versionCode 12 passes a range of 10 to 15.
			app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return app_version >= feature.getApp_version_min() && app_version <= feature.getApp_version_max() ? true:compatible;
	}

	private boolean isFeatureCompatibleForOS(Feature feature){
		int os_version = Build.VERSION.SDK_INT;
		return os_version >= feature.getOs_version_min() && os_version <= feature.getOs_version_max();
	}

	private boolean isFeatureCompatibleInVersion(Feature feature, int version){
		// A version of -1, or a feature whose min and max are both 0, passes; otherwise the bounds
		// are inclusive, e.g. version 5 passes for 3 to 7 and fails for 6 to 7.
		return version == -1 || (feature.getFeature_version_min() == 0 && feature.getFeature_version_max() == 0) || (version >= feature.getFeature_version_min() && version <= feature.getFeature_version_max() );
	}

	private boolean isBootstrapCompatibleForApp(BootstrapItem bootstrap){
		boolean compatible = false;
		int app_version = 0;
		try {
			app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return app_version >= bootstrap.getApp_version_min() && app_version <= bootstrap.getApp_version_max() ? true:compatible;
	}

	private boolean isBootstrapCompatibleForOS(BootstrapItem bootstrap){
		int os_version = Build.VERSION.SDK_INT;
		return os_version >= bootstrap.getOs_version_min() && os_version <= bootstrap.getOs_version_max();
	}

	
	/**
	 * @return the bootstrap
	 */
	public Bootstrap getBootstrap() {
		return bootstrap;
	}

	
	/**
	 * Store bootstrap if version is updated
	 * @param bootstrap
	 */
	public void setBootstrap(Bootstrap bootstrap) {
		// Only a first or newer document is written; e.g. with stored version 2, an incoming 2 is
		// ignored and an incoming 3 is saved.
		if (this.bootstrap == null || bootstrap.getVersion() > this.bootstrap.getVersion()){
			SharedPreferencesUtility.saveJSONObject(context, BOOTSTRAP_KEY, bootstrap);
		}		
	}
}
