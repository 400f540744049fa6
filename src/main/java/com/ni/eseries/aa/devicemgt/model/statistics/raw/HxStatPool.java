/*
 * Copies a volume group's reference and label once, at construction, into final fields; the
 * VolumeGroup is not kept, and a null argument throws NullPointerException.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.raw;

import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;

/**
 * A storage pool (volume group) as it was configured when statistics were collected.
 */
public class HxStatPool implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String volumeGroupRef;
    private final String label;

    public HxStatPool(VolumeGroup volumeGroup) {
        this.volumeGroupRef = volumeGroup.getVolumeGroupRef();
        this.label = volumeGroup.getLabel();
    }
}
