/*
 * A JMX management interface for the database environment that covers the disk and cache limits,
 * closing and reopening, entity store access, open entity names and record counts.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import java.util.Set;

public interface EnvironmentManagerMXBean {
    void setMaximumDiskGB(long maximumDiskGB);
    long getMaximumDiskGB();
    void reopenDatabase();
    void closeDatabase();
    void enableEntityStoreAccess();
    void disableEntityStoreAccess();
    boolean isAllowEntityStoreAccess();
    Set<String> getOpenEntityNames();
    RowCount[] getRecordCounts();
    int getCachePercent();
    void setCachePercent(int cachePercent);
}
