/*
 * Minimal contract shared by the stored record types: a primary key and a long timestamp.
 */
package com.ni.eseries.aa.devicemgt.bdb;

public interface StoredEntity<K> {
    public K getKey();

    public long getTimeStamp();


}
