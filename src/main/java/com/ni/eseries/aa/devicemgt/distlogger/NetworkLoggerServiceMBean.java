/*
 * JMX management interface for the network logger. It exposes a switch for deferred database
 * operations, paged reads of logged messages by offset and limit, listings of timestamps and
 * record counts, logging of a new record, and database compaction.
 */
package com.ni.eseries.aa.devicemgt.distlogger;

import java.util.List;

/**
 * MBean Interface to interact with NetworkLogger
 */
public interface NetworkLoggerServiceMBean
{
    boolean isDeferredDbOpsEnabled();

    void setDeferredDbOpsEnabled (boolean enabled);

    List<String> getLogMessages(String type, String timestamps, int messageOffset, int messageLimit)
            throws Exception;

    List<String> getAllTimestamps(String type);

    List<String> getNumberLoggedRecords() throws Exception;

    String logNewRecord(String type, String level, String message)
            throws Exception;

    void compactDB() throws Exception;
}
