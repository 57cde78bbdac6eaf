/*
 * ACLAsyncTask calls onResult with a non-null value, or onError without details.
 */
package com.android.acl.api;

public interface ACLAsyncTaskCompleteCallback<T> {
	void onResult(T result);

	void onError();
}
