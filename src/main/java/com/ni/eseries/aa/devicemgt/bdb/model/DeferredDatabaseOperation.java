/*
 * Persists a DatabaseOperation payload, encoded through SerializedEntity, together with a
 * caller-supplied timestamp and the canonical name of a class.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.SerializedEntity;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperation;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

@Entity
public class DeferredDatabaseOperation extends SerializedEntity<Long, DatabaseOperation> {
    /**
     * Left at zero by the constructors. The persistence layer fills it from the deletedRecords
     * sequence when the record is first stored, so keys grow in insertion order.
     */
    @PrimaryKey(sequence = "deletedRecords")
    private long key;
    private long timeStamp;
    private String deletedType;

    public DeferredDatabaseOperation(long timeStamp, Class<?> deletedType) {
        this.timeStamp = timeStamp;
        // Stored as a string so no Class reference is persisted; getCanonicalName yields null for
        // anonymous and local classes.
        this.deletedType = deletedType.getCanonicalName();
    }

    public DeferredDatabaseOperation() {
    }

    public String getDeletedType() {
        return deletedType;
    }

    @Override
    public Class<DatabaseOperation> getValueType() {
        return DatabaseOperation.class;
    }

    @Override
    public Long getKey() {
        return key;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "DeferredDatabaseOperation{" +
                "key=" + key +
                ", timeStamp=" + timeStamp +
                ", deletedType='" + deletedType + '\'' +
                '}';
    }
}
