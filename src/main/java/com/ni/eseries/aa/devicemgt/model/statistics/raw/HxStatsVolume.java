/*
 * Copies a volume's reference, label and volume group reference into final fields at construction;
 * the Volume itself is not kept, so later renames or moves do not show here.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.raw;

import devmgr.api.symbol.Volume;

import java.io.Serializable;

/**
 * A volume as it was configured when statistics were collected for it.
 */
public class HxStatsVolume implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String volumeRef;
    private final String label;
    private final String volumeGroupRef;

    public HxStatsVolume(Volume volume) {
        this.volumeRef = volume.getVolumeRef();
        this.label = volume.getLabel();
        this.volumeGroupRef = volume.getVolumeGroupRef();
    }
}
