/*
 * JMX operations to start a full synchronization and to query the synchronized state.
 */
package com.ni.eseries.aa.devicemgt.bdb;

public interface SingleDatabaseManagerMXBean {
    void triggerFullSynchronization() throws Exception;

    boolean isSynchronized();
}
