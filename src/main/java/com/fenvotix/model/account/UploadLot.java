/*
 * Describes one batch of uploaded documents: its id, a message for the user, an email id, the
 * documents themselves, the names of documents still not validated, and whether validation is
 * still needed. It is plain in-memory state behind getter and setter pairs and carries no
 * persistence mapping.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UploadLot implements Serializable {

    @Expose private String upload_id;
    @Expose private String user_message;
    @Expose private String email_id;
    private List<Document> documents;
    @Expose private List<String> non_validated_docs;
    /**
     * A primitive boolean, so when the key is absent from the JSON it reads false rather than
     * null.
     */
    @Expose private boolean validations_needed;


    public String getUpload_id() {
        return upload_id;
    }

    public void setUpload_id(String upload_id) {
        this.upload_id = upload_id;
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public List<String> getNon_validated_docs() {
        return non_validated_docs;
    }

    public void setNon_validated_docs(List<String> non_validated_docs) {
        this.non_validated_docs = non_validated_docs;
    }

    public boolean isValidations_needed() {
        return validations_needed;
    }

    public void setValidations_needed(boolean validations_needed) {
        this.validations_needed = validations_needed;
    }
}
