/*
 * Base class for one API call. It holds the Context and a numeric id. Subclasses run the request
 * in execute and turn a response stream into a T in parseResponse.
 */
package com.android.acl.api;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public abstract class ACLApiCallAbstract<T> {

	protected Context context;

	public int apiID;

	public ACLApiCallAbstract(Context context, int id) {
		this.context = context;
		this.apiID = id;
	}

	public int getApiID() {
		return apiID;
	}

	abstract public T execute() throws ACLException, TimeoutException;

	abstract public T parseResponse(InputStream response)
			throws ACLException;

}
