/*
 * Runs database requests in the background. Each method builds a DBApiCall from the fields of a
 * ParamQueryObject and runs it on a new ACLAsyncTask with no progress dialog, and the task
 * delivers its result to the given callback. The methods differ only in the payload passed as the
 * last constructor argument: null for the get and delete methods, param_query.object for the
 * single insert and update, and param_query.objects for the plural insert and update. The
 * operation performed comes from param_query.type_request, so getObject and getObjects, and
 * deleteObject and deleteObjects, build identical calls. Instances keep no state, so one helper
 * can be reused for any number of requests.
 */
package com.fenvotix.util;

import android.content.Context;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.api.db.DBApiCall;
import com.fenvotix.db.ParamQueryObject;
import com.fenvotix.db.QueryObject;

import java.io.Serializable;

public class DBHelper implements Serializable {

	private static final long serialVersionUID = -7751852677428112842L;

	public DBHelper() {
	}

	/**
	 * No payload is passed; type_request, type_result and the key_id/value_id pair select what is
	 * read.
	 */
	public void getObject(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {
		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, null);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		// No dialog and null progress text, so the request runs without blocking the screen.
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		// Returns at once; the callback fires later when the task finishes, and the task is not
		// kept, so it cannot be cancelled from here.
		acAPIAsyncTask.execute(acApiCall);

	}

	public void getObjects(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {

		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, null);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Passes the single param_query.object as the payload to write.
	 */
	public void insertObject(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {

		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, param_query.object);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Passes the param_query.objects collection, so the plural variant writes several rows in one
	 * call.
	 */
	public void insertObjects(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {
		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, param_query.objects);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Deletion is driven only by the key_id/value_id pair; no object is passed.
	 */
	public void deleteObject(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {
		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, null);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);

	}

	public void deleteObjects(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {
		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, null);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);
	}

	/**
	 * Passes param_query.object as the new values.
	 */
	public void updateObject(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {

		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, param_query.object);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);

	}

	/**
	 * Passes param_query.objects for a multi-row update.
	 */
	public void updateObjects(final Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<QueryObject>> callback, final ParamQueryObject param_query) {

		DBApiCall acApiCall = new DBApiCall(context, 0, param_query.type_request, param_query.type_result, param_query.key_id, param_query.value_id, param_query.objects);

		ACLAsyncTask<ACLApiResult<QueryObject>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<QueryObject>>(context);
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(false);
		acAPIAsyncTask.setProgressText(null);
		acAPIAsyncTask.execute(acApiCall);
	}
}
