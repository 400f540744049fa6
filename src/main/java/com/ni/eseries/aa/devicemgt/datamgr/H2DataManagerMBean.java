package com.ni.eseries.aa.devicemgt.datamgr;

import java.util.Date;

/**
 * The name is the implementing class name plus the MBean suffix, as the JMX standard MBean
 * convention requires. Renaming either side stops JMX from exposing it.
 */
public interface H2DataManagerMBean {
    /**
     * Compacts the database.
     */
    void compactAndDefrag() throws Exception;

    /**
     * Returns the date the database was last compacted.
     *
     * @return the date.
     */
    Date getLastDefrag();

    /**
     * Sets the defrag interval.
     *
     * @param value the interval in minutes.
     */
    void setDefragIntervalInMin(int value);

    /**
     * Gets the defrag interval.
     */
    int getDefragIntervalInMin();

    /**
     * Gets the compaction threshold.
     *
     * @return the threshold.
     */
    long getCompactThreashold();

    /**
     * Set the database compaction page write threshold. If the number of page writes exceeds this limit
     * then the database will be compacted.
     *
     * @param newThreshold the new threshold (i.e., number of page writes).
     */
    void setCompactThreshold(long newThreshold);
}
