/*
 * Pairs a count with a list of DocumentRequest objects. Neither field has @Expose, and the count
 * is stored separately, so nothing derives it from or checks it against the list's size.
 */
package com.fenvotix.model.account;

import java.io.Serializable;
import java.util.List;

public class DocumentRequests implements Serializable {

	private int count;
	private List<DocumentRequest> listDocumentRequest;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<DocumentRequest> getListDocumentRequest() {
		return listDocumentRequest;
	}

	public void setListDocumentRequest(List<DocumentRequest> listDocumentRequest) {
		this.listDocumentRequest = listDocumentRequest;
	}
}
