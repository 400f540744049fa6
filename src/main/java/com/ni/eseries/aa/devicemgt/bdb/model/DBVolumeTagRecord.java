/*
 * Stores one volume's metadata tags as a flat name-to-value map, keyed by array and volume. The
 * array id is copied out of the key into its own field so it can serve as a secondary key tied to
 * StorageSystemRecord; deleting that storage system cascades to its tag records. Tags go in as
 * VolumeMetadataItem lists and come back out rebuilt from the map.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import devmgr.api.model.VolumeMetadataItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Entity
public class DBVolumeTagRecord implements StoredEntity<VolumeTagKey> {
    @PrimaryKey
    private VolumeTagKey key;
    @SecondaryKey(relate = Relationship.MANY_TO_ONE, relatedEntity = StorageSystemRecord.class, onRelatedEntityDelete = DeleteAction.CASCADE)
    private String arrayId;
    private Map<String, String> metaDataTags;

    private long timeStamp;

    public DBVolumeTagRecord() {
    }

    public DBVolumeTagRecord(String arrayId, String volumeId, List<VolumeMetadataItem> metaDataTags) {
        this(new VolumeTagKey(arrayId, volumeId), metaDataTags);
    }

    public DBVolumeTagRecord(VolumeTagKey key, Collection<VolumeMetadataItem> metaDataTags) {
        this.key = key;
        this.arrayId = key.getArrayId();
        // Duplicate item keys collapse: a later item overwrites an earlier one, so [a=1, a=2] is
        // stored as {a=2}.
        Map<String, String> tags = Maps.newHashMapWithExpectedSize(metaDataTags.size());
        for (VolumeMetadataItem item : metaDataTags) {
            tags.put(item.key, item.value);
        }
        this.metaDataTags = tags;
        // Creation time, not taken from the tags. It is excluded from equals and hashCode, so two
        // records with equal keys and tags compare equal whatever their timestamps.
        this.timeStamp = System.currentTimeMillis();
    }

    public List<VolumeMetadataItem> getMetaDataTags() {
        // Builds new items on each call, in HashMap iteration order, which need not match the
        // order passed to the constructor.
        return metaDataTags.entrySet().stream()
                .map(entry -> new VolumeMetadataItem(entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }

    @Override
    public VolumeTagKey getKey() {
        return key;
    }

    public void setKey(VolumeTagKey key) {
        this.key = key;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public String getArrayId() {
        return arrayId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key, metaDataTags);
    }

    @Override
    public String toString() {
        return "DBVolumeTagRecord{" +
                "key=" + key +
                ", arrayId='" + arrayId + '\'' +
                ", metaDataTags=" + metaDataTags +
                ", timeStamp=" + timeStamp +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DBVolumeTagRecord)) return false;
        DBVolumeTagRecord record = (DBVolumeTagRecord) o;
        return Objects.equal(key, record.key) &&
                Objects.equal(metaDataTags, record.metaDataTags);
    }
}
