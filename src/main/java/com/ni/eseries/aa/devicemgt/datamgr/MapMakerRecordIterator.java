package com.ni.eseries.aa.devicemgt.datamgr;

import java.util.Map;
import java.util.TreeMap;

/**
 * Callback to extract DB to a map.
 * @param <K> The key type
 * @param <T> The data type
 */
public class MapMakerRecordIterator<K,T> implements RecordIteratorCallback<K,T>{

    /**
     * The TreeMap keeps keys sorted whatever order the records arrive in. Keys must be Comparable
     * or put throws ClassCastException. For a repeated key, the last data wins.
     */
    private Map<K,T> map = new TreeMap<>();

    @Override
    public void handleRecord(K key, T data) {
        map.put(key, data);
    }

    /**
     * Returns the live map, not a copy, so later records or caller edits show through.
     */
    public Map<K,T> getMap() {
        return map;
    }
}
