/*
 * Serializable pair of a record key and a millisecond timestamp, with a no-argument constructor
 * and setters so it can be rebuilt field by field.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import java.io.Serializable;

/**
 * A record's primary key with the record's timestamp, as reported to the alternate during a full
 * synchronization so it can tell which of its records are older.
 */
public class TimestampedKey<K> implements Serializable {
    /**
     * Java serialization succeeds only when the key object is itself serializable; the type
     * parameter does not enforce that.
     */
    private K key;
    private long timeStamp;

    public TimestampedKey() {
    }

    public TimestampedKey(K key, long timeStamp) {
        this.key = key;
        this.timeStamp = timeStamp;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "TimestampedKey{" +
                "key=" + key +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
