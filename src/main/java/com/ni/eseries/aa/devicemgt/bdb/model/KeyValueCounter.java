/*
 * Persistent counter keyed by name; construction and every setValue stamp the current wall-clock
 * time in milliseconds, and getTimeStamp exposes that time through StoredEntity so copies of the
 * same key can be compared by age.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

/**
 * A named integer counter of the key-value service. The timestamp records the last change, so
 * the full synchronization with the alternate keeps the newer value.
 */
@Entity
public class KeyValueCounter implements StoredEntity<String> {
    @PrimaryKey
    private String key;
    private int value;
    private long timeStamp;

    /**
     * Used by the persistence layer when loading; the stored fields are then filled in from the
     * record.
     */
    public KeyValueCounter() {
    }

    public KeyValueCounter(String key, int value) {
        this.key = key;
        this.value = value;
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    /**
     * Restamps even when the value is unchanged, so rewriting the same number still makes this
     * record the newer one.
     */
    public void setValue(int value) {
        this.value = value;
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "KeyValueCounter{" +
                "key='" + key + '\'' +
                ", value=" + value +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
