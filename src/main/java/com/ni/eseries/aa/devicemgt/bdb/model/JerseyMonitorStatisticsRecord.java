/*
 * Stores one snapshot of Jersey monitoring statistics through CompressedEntity, keyed by the
 * snapshot's timestamp.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.CompressedEntity;
import com.ni.eseries.aa.devicemgt.jersey.JerseyMonitoringStatistics;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

@Entity
public class JerseyMonitorStatisticsRecord extends CompressedEntity<Long, JerseyMonitoringStatistics> {
    @PrimaryKey
    private long key;

    public JerseyMonitorStatisticsRecord() {
    }

    public JerseyMonitorStatisticsRecord(long snapshotTimestamp, JerseyMonitoringStatistics statistics) {
        // The timestamp is both the primary key and the value getTimeStamp returns. Two snapshots
        // taken at the same timestamp therefore share one key and cannot be stored side by side.
        key = snapshotTimestamp;
        setValue(statistics);
    }

    @Override
    public Long getKey() {
        return key;
    }

    @Override
    public Class<? extends JerseyMonitoringStatistics> getValueType() {
        return JerseyMonitoringStatistics.class;
    }

    @Override
    public long getTimeStamp() {
        return key;
    }

    @Override
    public String toString() {
        return "JerseyMonitorStatisticsRecord{" +
                "key = " + key + '}';
    }
}
