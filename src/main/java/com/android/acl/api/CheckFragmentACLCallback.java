package com.android.acl.api;

import android.support.v4.app.Fragment;

/**
 * Wraps a callback so results and errors reach it only while the fragment is attached, not being
 * removed, and has an activity.
 */
public class CheckFragmentACLCallback<T> implements
		ACLAsyncTaskCompleteCallback<T> {

	private Fragment fragment;
	private ACLAsyncTaskCompleteCallback<T> callback;

	public CheckFragmentACLCallback(Fragment f,
			ACLAsyncTaskCompleteCallback<T> callback) {
		fragment = f;
		this.callback = callback;
	}

	public boolean checkFragmentState() {
		// Late responses after the fragment is detached or removed are dropped instead of touching
		// its views.
		return !(fragment.isDetached() || fragment.isRemoving())
				&& fragment.getActivity() != null;
	}

	@Override
	public void onResult(T result) {
		boolean r = checkFragmentState();
		if (r) {
			callback.onResult(result);
		}
	}

	@Override
	public void onError() {
		if (checkFragmentState()) {
			callback.onError();
		}
	}

	public static <T> CheckFragmentACLCallback<T> protectCallback(Fragment f,
			ACLAsyncTaskCompleteCallback<T> callback) {
		return new CheckFragmentACLCallback<T>(f, callback);
	}
}
