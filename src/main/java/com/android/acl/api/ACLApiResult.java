/*
 * Pairs an API call's id with its result and an optional ACLException; the constructor leaves the
 * error null until setError is called.
 */
package com.android.acl.api;

public class ACLApiResult<T> {
	private int apiCallID;
	private T result;
	private ACLException error;

	public ACLApiResult(int apiCallID, T result) {
		this.apiCallID = apiCallID;
		this.result = result;
	}

	public int getApiCallID() {
		return apiCallID;
	}

	public T getResult() {
		return result;
	}

	public ACLException getError() {
		return error;
	}

	public void setError(ACLException error) {
		this.error = error;
	}
}
