package com.ni.eseries.aa.devicemgt.mel.cache;

/**
 * Describes the strategy used to store MEL events cached with Array Agent
 */
public enum CachingStrategy {
    none, //caching disabled
    /**
     * Events are persisted through a DataManager store; DiskMelCache reports this strategy.
     */
    disk;
}
