/*
 * Composite primary key for MelEventsRecord, ordered by array id and then by sequence number, so
 * one array's entries sort together in sequence order.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Persistent
public class MelEventsKey {
    private final static Logger LOG = LoggerFactory.getLogger(MelEventsKey.class);

    @KeyField(1)
    private String arrayId;
    @KeyField(2)
    private long sequenceNumber;

    /**
     * No-arg constructor for the persistence layer to rebuild keys on read.
     */
    public MelEventsKey() {
    }

    /**
     * The systemId argument is stored as arrayId, which MelEventsRecord copies into its cascading
     * secondary key.
     */
    public MelEventsKey(String systemId, long sequenceNumber) {
        this.arrayId = systemId;
        this.sequenceNumber = sequenceNumber;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public String toString() {
        return "MelEventsKey{" +
                "arrayId='" + arrayId + '\'' +
                ", sequenceNumber=" + sequenceNumber +
                '}';
    }


}
