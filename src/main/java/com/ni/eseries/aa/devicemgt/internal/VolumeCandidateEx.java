/*
 * Deep-copies the array's candidate as a template, tracks a free capacity that subtract lowers,
 * and cuts new candidates by cloning the template again and setting their sizes. The template
 * keeps its original usable and raw sizes throughout, so every new candidate is scaled against the
 * whole extent, not against what remains.
 */
package com.ni.eseries.aa.devicemgt.internal;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.VolumeCandidate;

import java.math.BigInteger;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A free extent's volume candidate whose free capacity can be drawn down by candidates already
 * promised elsewhere, and from which smaller candidates are cut. The array's candidate is never
 * changed; every candidate handed out is a copy.
 */
public class VolumeCandidateEx {
    private final VolumeCandidate template;
    /**
     * Starts at the usable size and only decreases. Nothing clamps it, so subtracting more than is
     * free makes it negative, and isCapacityMatch then fails for every positive size.
     */
    private long freeCapacity;

    private VolumeCandidateEx(VolumeCandidate template) {
        this.template = template;
        this.freeCapacity = template.getUsableSize();
    }

    public static VolumeCandidateEx copyOf(VolumeCandidate candidate) {
        return new VolumeCandidateEx(SerializationUtils.clone(candidate));
    }

    public String getFreeExtentRef() {
        return template.getFreeExtentRef();
    }

    /**
     * @return the usable capacity not yet promised to another candidate
     */
    public long getFreeCapacity() {
        return freeCapacity;
    }

    /**
     * Takes the member capacity of a new-volume concat candidate out of the free capacity.
     */
    public void subtract(ConcatVolumeCandidate exclusion) {
        freeCapacity -= exclusion.getNewVolCandidate().getMemberCapacity();
    }

    public boolean isCapacityMatch(long capacity) {
        return freeCapacity >= capacity;
    }

    /**
     * @return a candidate using all of the remaining free capacity
     */
    public VolumeCandidate createCandidate() {
        return createCandidate(freeCapacity);
    }

    /**
     * @return a candidate of the given usable capacity; its raw size keeps the extent's ratio of
     * raw to usable capacity
     */
    public VolumeCandidate createCandidate(long capacity) {
        final VolumeCandidate candidate = SerializationUtils.clone(template);
        final long usable = template.getUsableSize();
        // BigInteger keeps raw times capacity from overflowing a long; e.g. raw 1200, usable 1000
        // and capacity 500 give 1200 * 500 / 1000 = 600, with any remainder dropped. A usable size
        // of zero makes raw equal to capacity.
        final long raw = usable > 0
                ? BigInteger.valueOf(template.getRawSize()).multiply(BigInteger.valueOf(capacity))
                        .divide(BigInteger.valueOf(usable)).longValue()
                : capacity;
        candidate.setUsableSize(capacity);
        candidate.setRawSize(raw);
        return candidate;
    }
}
