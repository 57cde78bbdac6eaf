/*
 * Checked exception for API call failures. getMessage returns only the text given to the
 * package-private String constructor, so the other constructors yield null even when a cause is
 * given. toString prints "message : description", and String.format writes null for any unset
 * part.
 */
package com.android.acl.api;

public class ACLException extends Exception {

	private static final long serialVersionUID = 1L;

	private Object additionalInfo;

	private String errorMessage;
	private String errorDescription;

	public ACLException() {
	}

	ACLException(String message) {
		super(message);
		errorMessage = message;
	}

	public ACLException(Throwable cause) {
		super(cause);
	}

	@Override
	public String toString() {
		return String.format("%s : %s", errorMessage, errorDescription);
	}

	@Override
	public String getMessage() {
		return errorMessage;
	}

	public String getDescription() {
		return errorDescription;
	}

	public Object getAditionalInfo() {
		return additionalInfo;
	}
}
