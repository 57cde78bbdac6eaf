/*
 * Runs one ACLApiCallAbstract off the UI thread and routes its outcome to an
 * ACLAsyncTaskCompleteCallback. onPreExecute shows a progress indicator, and doInBackground calls
 * execute only when NetworkStatus reports the device online. onPostExecute then hides the
 * indicator and sorts a null result into no connectivity, timeout or generic error before calling
 * onResult or onError. The progress text and silence flag are read in onPreExecute, so set them
 * before starting the task. Two static fields, shared by every instance, remember fragment tags
 * for the offline message.
 */
package com.android.acl.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.util.ALog;
import com.fenvotix.util.NetworkStatus;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.TimeoutException;

public class ACLAsyncTask<T> extends
		AsyncTask<ACLApiCallAbstract<T>, Void, T> {

	protected ACLAsyncTaskCompleteCallback<T> callback;

	private final Context context;
	/**
	 * Set on the worker thread when execute times out, and read in onPostExecute to tell a timeout
	 * apart from other null results.
	 */
	private boolean hasTimedOut = false;

	// Used to display progressDialog
	private ProgressDialog progress;
	private boolean showProgress;
	private String progressText;

	/**
	 * When true, this task neither shows nor hides the BaseFragmentActivity progress bar.
	 */
	private boolean reallySilent;

	// Used to avoid repeating the no-connectivity message for the same fragment
	private static String previousFragment = "";
	/**
	 * Static, so the tags persist across tasks: the offline message appears only when the current
	 * fragment tag differs from the one saved by the last no-connectivity report.
	 */
	private static String currentFragment = "";

	public ACLAsyncTask(Context context) {
		this.context = context;
	}

	/**
	 * Progress dialog display stays disabled; the argument is ignored.
	 */
	public void showProgressDialog(boolean show) {
		showProgress = false;
	}

	/**
	 * Set the text of the progress spinner
	 */
	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public void setReallySilent(boolean reallySilent) {
		this.reallySilent = reallySilent;
	}

	/**
	 * Set callback for onResult and onError
	 */
	public void setCallback(ACLAsyncTaskCompleteCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progress = new ProgressDialog(context);
			progress.setMessage(progressText);
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			progress.show();
		} else {
			// The shared progress bar is used only for a BaseFragmentActivity context that is not
			// silent; checking visibility first avoids showing it twice.
			if (context instanceof BaseFragmentActivity && !reallySilent) {
				BaseFragmentActivity baseActivity = (BaseFragmentActivity) context;
				if (!BaseFragmentActivity.progressBarVisible()) {
					BaseFragmentActivity.showProgressBar();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(ACLApiCallAbstract<T>... apis) {

		// When offline, execute is skipped and null is returned, which onPostExecute reports as no
		// connectivity.
		if (NetworkStatus.getInstance().isOnline(context)) {
			try {
				// Only the first call passed to execute is run; any further arguments are ignored.
				T apiResult = apis[0].execute();
				return apiResult;
			} catch (ACLException e) {
				// The exception is logged and not rethrown, so control falls through to return
				// null and onPostExecute reports a generic error.
				Log.e(apis.getClass().getName(), e.toString());
			} catch (TimeoutException e) {
				e.printStackTrace();
				hasTimedOut = true;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(T result) {

		if (showProgress) {
			try {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				// Any exception from dismiss is swallowed and the dialog reference dropped.
				progress = null;
			}
		} else {
			if (context instanceof BaseFragmentActivity && !reallySilent) {
				BaseFragmentActivity baseActivity = (BaseFragmentActivity) context;
				if (BaseFragmentActivity.progressBarVisible()) {
					BaseFragmentActivity.hideProgressBar();
				}
			}
		}

		// Connectivity is checked again here, so losing the network during the call wins over a
		// timeout. Example: online at start, execute times out, offline now, and the result is
		// onNoConnectivity, not the expired-request message.
		if (result == null) {
			if (!NetworkStatus.getInstance().isOnline(context)) {
				onNoConnectivity();
			} else if (hasTimedOut) {
				TimeoutException exception = new TimeoutException();
				onError(exception);
			} else {
				// Covers execute returning null normally, as well as an ACLException caught in
				// doInBackground.
				ACLException exception = new ACLException(
						"Result from server is null");
				onError(exception);
			}
		} else {
			onSuccess(result);
		}
	}

	/**
	 * Cancellation only tidies the progress UI; neither callback method is called.
	 */
	@Override
	protected void onCancelled(T result) {
		if (showProgress) {
			try {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				progress = null;
			}
		} else {
			if (context instanceof BaseFragmentActivity && !reallySilent) {
				BaseFragmentActivity baseActivity = (BaseFragmentActivity) context;
				if (BaseFragmentActivity.progressBarVisible()) {
					BaseFragmentActivity.hideProgressBar();
				}
			}
		}
	}

	/**
	 * Both error overloads end in the same callback.onError, which carries no exception details.
	 */
	protected void onError(ACLException exception) {
		ALog.e("onError");
		if (this.callback != null) {
			callback.onError();
		}
	}

	protected void onError(TimeoutException exception) {
		ALog.e("onError");

		// A timeout shows an alert Crouton with the expired_request string when the context is an
		// Activity.
		if (context instanceof Activity) {
			Crouton.showText(((Activity) context),
					((Activity) context).getString(R.string.expired_request),
					Style.ALERT);
		}
		if (this.callback != null) {
			callback.onError();
		}
	}

	protected void onNoConnectivity() {
		ALog.e("onNoConnectivity");
		// activity stays null unless the context is a BaseFragmentActivity; in that case no
		// Crouton is shown and previousFragment keeps its value.
		BaseFragmentActivity activity = null;
		if (context instanceof Activity) {
			if ((Activity) context instanceof BaseFragmentActivity) {
				activity = (BaseFragmentActivity) context;
				currentFragment = activity.getFragmentTag();
			}
			// Example: two offline failures in fragment tag A show one Crouton; after switching to
			// tag B, the next failure shows it again.
			if (activity != null && !previousFragment.equals(currentFragment)) {
				Crouton.showText(((Activity) context),
						((Activity) context).getString(R.string.no_connectivity),
						Style.ALERT);
			}
		}
		if (activity != null) {
			// Saving the tag keeps later offline failures in the same fragment quiet.
			previousFragment = activity.getFragmentTag();

		}
		if (this.callback != null) {
			callback.onError();
		}
	}

	protected void onSuccess(T result) {
		if (this.callback != null) {
			callback.onResult(result);
		}
	}

}
