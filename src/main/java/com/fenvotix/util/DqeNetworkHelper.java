/*
 * Runs address lookups through DqeAPICall with a loading dialog. Started tasks are kept in a
 * static list shared by all instances, so each new lookup first asks the pending tasks to cancel
 * before starting its own.
 */
package com.fenvotix.util;

import android.content.Context;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.R;
import com.fenvotix.api.DqeAPICall;
import com.fenvotix.model.dqe.DqeResult;

import java.util.ArrayList;
import java.util.List;

public class DqeNetworkHelper {

	/**
	 * Shared by every instance and created lazily on the first lookup.
	 */
	public static List<ACLAsyncTask> list;

	public DqeNetworkHelper() {
	}

	public void getDqeFind(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<DqeResult>> callback, final String country, final String zipCode, final String city, final String address, final String localityId) {

		// Cancel any lookup still running before starting a new one
		if (list == null) {
			list = new ArrayList<ACLAsyncTask>();
		} else {
			// Each tracked task is asked to cancel with interruption, so results from older
			// lookups are not expected to reach their callbacks.
			for (ACLAsyncTask task : list) {
				if (task != null)
					task.cancel(true);
			}
			for (int i = 0; i < list.size(); i++) {
				list.remove(i);
			}
		}
		DqeAPICall acApiCall;
		try {
			acApiCall = new DqeAPICall(context, 0, country, zipCode, city, address, localityId);

			ACLAsyncTask<ACLApiResult<DqeResult>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<DqeResult>>(context);

			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(true);
			acAPIAsyncTask.setProgressText(context.getString(R.string.loading));
			// Registered before execute so that the next lookup can cancel it.
			list.add(acAPIAsyncTask);
			acAPIAsyncTask.execute(acApiCall);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
