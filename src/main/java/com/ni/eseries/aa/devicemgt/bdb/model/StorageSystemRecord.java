/*
 * Stored entity keyed only by array id, which statistics records point at through their secondary
 * key so that deleting one cascades to them. NULL_ID is a fixed id string marked NotPersistent, so
 * it is not stored with the entity.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.NotPersistent;
import com.sleepycat.persist.model.PrimaryKey;

@Entity
public class StorageSystemRecord {
    @PrimaryKey
    private String arrayId;

    @NotPersistent
    public static final String NULL_ID="b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc";

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public StorageSystemRecord(){

    }

    public StorageSystemRecord(String arrayId) {
        this.arrayId = arrayId;
    }

    @Override
    public String toString() {
        return "StorageSystemRecord{" +
                "arrayId='" + arrayId + '\'' +
                '}';
    }
}
