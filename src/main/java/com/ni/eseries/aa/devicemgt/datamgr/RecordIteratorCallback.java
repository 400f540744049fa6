package com.ni.eseries.aa.devicemgt.datamgr;

/**
 * Callback for iterating over records of a DB table.
 * @param <K> The type of key for the table.
 * @param <T> The type of data for the table.  
 */
public interface RecordIteratorCallback<K,T> {
    /**
     * Receives each key with its record, in the order the iteration was asked for.
     */
    void handleRecord(K key, T data);
}
