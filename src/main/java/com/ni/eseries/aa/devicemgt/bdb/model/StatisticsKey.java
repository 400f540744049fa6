/*
 * Composite persistent key for statistics records, made of an array id, a stats type and an
 * observed time in epoch milliseconds. The KeyField numbers fix the order the fields take in the
 * stored key, so keys sort by array id first, then by type, then by time. equals and hashCode both
 * use all three fields, so two keys match only when every field matches.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.google.common.base.Objects;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

import java.io.Serializable;

@Persistent
public class StatisticsKey implements Serializable {

    @KeyField(1)
    private String arrayId;

    @KeyField(2)
    private HxStatsRecord.StatsType type;

    @KeyField(3)
    private long observedTime;

    /**
     * The persistence layer builds instances through this no-argument constructor and then fills
     * in the fields.
     */
    public StatisticsKey() {
    }

    public StatisticsKey(String arrayId, HxStatsRecord.StatsType type) {
        this.arrayId = arrayId;
        this.type = type;
        // The time comes from the wall clock, so two keys made in the same millisecond for the
        // same array and type are equal.
        this.observedTime = System.currentTimeMillis();
    }

    public StatisticsKey(String arrayId, HxStatsRecord.StatsType type, long observedTime) {
        this.observedTime = observedTime;
        this.type = type;
        this.arrayId = arrayId;
    }

    public HxStatsRecord.StatsType getType() {
        return type;
    }

    public void setType(HxStatsRecord.StatsType type) {
        this.type = type;
    }

    public long getObservedTime() {
        return observedTime;
    }

    public void setObservedTime(long time) {
        this.observedTime = time;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    @Override
    public String toString() {
        return "StatisticsKey{" +
                "arrayId='" + arrayId + '\'' +
                ", type=" + type +
                ", observedTime=" + observedTime +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatisticsKey that = (StatisticsKey) o;
        return observedTime == that.observedTime &&
                Objects.equal(arrayId, that.arrayId) &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(arrayId, type, observedTime);
    }
}
