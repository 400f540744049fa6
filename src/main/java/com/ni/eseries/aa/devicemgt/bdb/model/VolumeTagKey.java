/*
 * Two-part key of array ID and volume ID, used both as a persistent index key and in hash-based
 * collections; equals and hashCode cover both fields and accept nulls.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.google.common.base.Objects;
import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

/**
 * Composite primary key of a volume's tag record: keys sort by array, then volume.
 */
@Persistent
public class VolumeTagKey {
    /**
     * The KeyField numbers fix the sort order with array ID first, so all volumes of one array lie
     * together in key order.
     */
    @KeyField(1)
    private String arrayId;
    @KeyField(2)
    private String volumeId;

    /**
     * No-argument constructor for the persistence layer to use when building keys on read.
     */
    public VolumeTagKey() {
    }

    public VolumeTagKey(String arrayId, String volumeId) {
        this.arrayId = arrayId;
        this.volumeId = volumeId;
    }

    public String getArrayId() {
        return arrayId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeTagKey)) return false;
        VolumeTagKey that = (VolumeTagKey) o;
        return Objects.equal(arrayId, that.arrayId) && Objects.equal(volumeId, that.volumeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(arrayId, volumeId);
    }

    @Override
    public String toString() {
        return "VolumeTagKey{" +
                "arrayId='" + arrayId + '\'' +
                ", volumeId='" + volumeId + '\'' +
                '}';
    }
}
