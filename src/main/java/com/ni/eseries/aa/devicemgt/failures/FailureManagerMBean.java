/*
 * JMX interface with two operations that each take one entry string, and a read-only list
 * attribute of entries.
 */
package com.ni.eseries.aa.devicemgt.failures;

import java.util.List;

/**
 * What the FailureManager exposes over JMX: the set of debug failure entries.
 */
public interface FailureManagerMBean {

    void addDebugEntry(String x);

    void removeDebugEntry(String x);

    List<String> getDebugFailureEntries();
}
