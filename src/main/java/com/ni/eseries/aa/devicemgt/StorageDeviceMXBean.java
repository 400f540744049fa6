/*
 * JMX view of one storage device. The getters report fetch and pool counters, while
 * resetConnectionPoolCounters and forceGraphUpdate act on the device.
 */
package com.ni.eseries.aa.devicemgt;

/**
 * What a StorageDevice exposes over JMX: graph fetch timings and connection pool counters.
 */
public interface StorageDeviceMXBean {

    long getLastGraphFetchTime();

    long getAverageGraphFetchTime();

    long getGraphFetchCount();

    long getConnectionPoolCacheHits();

    int getConnectionPoolSize();

    long getConnectionsDiscardedByErrors();

    long getReturnToPoolCount();

    void resetConnectionPoolCounters();

    long getLastContacted();

    int getOpenConnections();

    int getActveConnections();

    long getConnectionPoolRequests();

    long getFTConnectionRequests();

    long getTryAltCount();

    long getConfigGeneration();

    void forceGraphUpdate();
}
