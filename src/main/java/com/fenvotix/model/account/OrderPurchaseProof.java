/*
 * Carries a purchase-proof response shaped like the invoice wrapper: the proofs, messages and
 * pending flag come from JSON, plus a caller-set status code kept only in memory.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OrderPurchaseProof extends Model implements Serializable {

    @Expose private List<PurchaseProof> purchase_proofs;
    @Expose private List<String> messages;
    private boolean emptyObject;
    private int statusCode;
    @Expose private boolean pending;

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public List<PurchaseProof> getPurchase_proofs() {
        // A null list becomes Collections.emptyList(), which is shared and read-only; calling add
        // on it throws UnsupportedOperationException.
        if (purchase_proofs == null) {
            return Collections.emptyList();
        }
        return purchase_proofs;
    }

    public void setPurchase_proofs(List<PurchaseProof> purchase_proofs) {
        this.purchase_proofs = purchase_proofs;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public boolean isEmptyObject() {
        return emptyObject;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSimpleMessage() {
        // For messages ["a", "b"] this returns "a"; for null or [] it returns null.
        return (messages != null && messages.size() > 0) ? messages.get(0) : null;
    }

    /**
     * PurchaseProof is an inner class, not a static nested one, so each instance keeps its
     * enclosing OrderPurchaseProof reachable.
     */
    public class PurchaseProof implements Serializable {
        @Expose public String id;
        @Expose public String date;
        @Expose public String link;
    }
}
