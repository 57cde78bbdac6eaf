/*
 * Wraps a list of UploadLot batches behind one getter and setter. The field carries no @Expose
 * mark, so a Gson instance limited to exposed fields ignores it.
 */
package com.fenvotix.model.account;

import java.io.Serializable;
import java.util.List;

public class UploadLots implements Serializable {

    private List<UploadLot> listUploadLot;


    public List<UploadLot> getListUploadLot() {
        return listUploadLot;
    }

    public void setListUploadLot(List<UploadLot> listUploadLot) {
        this.listUploadLot = listUploadLot;
    }
}
