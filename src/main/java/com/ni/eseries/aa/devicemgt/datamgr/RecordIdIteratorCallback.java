package com.ni.eseries.aa.devicemgt.datamgr;

/**
 * Callback for iterating over record IDs of a DB table.
 * @param <K> The type of key for the table.  
 */
public interface RecordIdIteratorCallback<K> {
    /**
     * Receives one key per record visited. No record data is loaded.
     */
    void handleRecord(K key);
}
