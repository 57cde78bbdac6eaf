/*
 * Package-private Apache HttpClient request that carries a body and sends the method name UPDATE;
 * its string constructor parses the argument with URI.create.
 */
package com.fenvotix.util;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpUpdate extends HttpEntityEnclosingRequestBase {

	private final static String METHOD_NAME = "UPDATE";

	public String getMethod() {
		return METHOD_NAME;
	}

	public HttpUpdate() {
		super();
	}

	public HttpUpdate(final URI uri) {
		super();
		setURI(uri);
	}

	HttpUpdate(final String uri) {
		super();
		setURI(URI.create(uri));
	}
}
