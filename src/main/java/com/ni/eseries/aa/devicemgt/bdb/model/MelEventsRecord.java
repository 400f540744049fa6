/*
 * Stores one MelEntry, encoded through SerializedEntity, under an array-and-sequence key. Priority
 * and array id are copied out of the entry and the key into indexed fields, since the encoded
 * payload cannot be queried. Deleting the related StorageSystemRecord cascades to these records.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.SerializedEntity;
import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;

@Entity
public class MelEventsRecord extends SerializedEntity<MelEventsKey, MelEntry> {

    @PrimaryKey
    private MelEventsKey key;

    /**
     * Index without a related entity, so lookups by priority span all arrays.
     */
    @SecondaryKey(relate = Relationship.MANY_TO_ONE)
    private EventPriority priority;

    @SecondaryKey(relate = Relationship.MANY_TO_ONE, relatedEntity = StorageSystemRecord.class, onRelatedEntityDelete = DeleteAction.CASCADE)
    private String arrayId;

    private long timeStamp;

    public MelEventsRecord() {
    }

    public MelEventsRecord(MelEventsKey key, MelEntry entry) {
        // Encoding first means a serialization failure, unchecked here, aborts construction before
        // any field is set.
        this.setValue(entry);
        this.key = key;
        this.priority = entry.getPriority();
        this.arrayId = key.getArrayId();
        // The timestamp comes from the entry, not from the sequence number in the key.
        this.timeStamp = entry.getTimeStamp();
    }

    @Override
    public Class<? extends MelEntry> getValueType() {
        return MelEntry.class;
    }

    @Override
    public MelEventsKey getKey() {
        return key;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setKey(MelEventsKey key) {
        this.key = key;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public void setPriority(EventPriority priority) {
        this.priority = priority;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    @Override
    public String toString() {
        return "MelEventsRecord{" +
                "key=" + key +
                ", priority=" + priority +
                ", arrayId='" + arrayId + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
