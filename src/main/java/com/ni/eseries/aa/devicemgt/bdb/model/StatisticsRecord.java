/*
 * Stored entity that holds one compressed HxStatsRecord under a StatisticsKey. The constructor
 * copies the key's array id, type and observed time into separate fields. The array id is a
 * secondary key into StorageSystemRecord, so records can be looked up by array, and they are
 * removed when their storage system record is deleted.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.CompressedEntity;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import java.io.IOException;

@Entity(version = 1)
public class StatisticsRecord extends CompressedEntity<StatisticsKey, HxStatsRecord>{
    @PrimaryKey
    private StatisticsKey key;

    /**
     * Many statistics records can share one array id, and CASCADE deletes all of them when the
     * StorageSystemRecord with that id is deleted.
     */
    @SecondaryKey(relate = Relationship.MANY_TO_ONE, relatedEntity = StorageSystemRecord.class, onRelatedEntityDelete = DeleteAction.CASCADE)
    private String arrayId;

    private long timeStamp;
    private HxStatsRecord.StatsType type;

    /**
     * The key must be non-null, because its getters are read after setKey and setValue; setValue
     * can fail with IOException before any of the copied fields is set.
     */
    public StatisticsRecord(StatisticsKey key, HxStatsRecord entity) throws IOException {
        setKey(key);
        setValue(entity);
        this.timeStamp=key.getObservedTime();
        this.type=key.getType();
        this.arrayId=key.getArrayId();
    }

    public StatisticsRecord() {
    }

    @Override
    public StatisticsKey getKey() {
        return key;
    }

    public void setKey(StatisticsKey key) {
        this.key=key;
    }

    @Override
    public Class<? extends HxStatsRecord> getValueType() {
        return HxStatsRecord.class;
    }

    public HxStatsRecord.StatsType getType() {
        return type;
    }

    public void setType(HxStatsRecord.StatsType type) {
        this.type = type;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    @Override
    public String toString() {
        return "StatisticsRecord{" +
                "key=" + key +
                ", arrayId='" + arrayId + '\'' +
                ", timeStamp=" + timeStamp +
                ", type=" + type +
                '}';
    }
}
