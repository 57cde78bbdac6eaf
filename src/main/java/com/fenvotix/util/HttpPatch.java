/*
 * Apache HttpClient request that carries a body and sends the PATCH method; the string
 * constructor, visible only in this package, parses its argument with URI.create.
 */
package com.fenvotix.util;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPatch extends HttpEntityEnclosingRequestBase {

	private final static String METHOD_NAME = "PATCH";

	public String getMethod() {
		return METHOD_NAME;
	}

	public HttpPatch() {
		super();
	}

	public HttpPatch(final URI uri) {
		super();
		setURI(uri);
	}

	HttpPatch(final String uri) {
		super();
		setURI(URI.create(uri));
	}
}
