/*
 * Gathers the drive, volume and pool snapshots of one collection round into three lists that only
 * grow, in the order added.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.raw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration a round of statistics collection covered: the drives, volumes and pools
 * selected for it.
 */
public class HxStatsConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Duplicates are kept, and ArrayList is not synchronized, so concurrent adders must share a
     * lock.
     */
    private final List<HxStatsDisk> drives = new ArrayList<>();
    private final List<HxStatsVolume> volumes = new ArrayList<>();
    private final List<HxStatPool> pools = new ArrayList<>();

    public void addDrive(HxStatsDisk drive) {
        drives.add(drive);
    }

    public void addVolume(HxStatsVolume volume) {
        volumes.add(volume);
    }

    public void addPool(HxStatPool pool) {
        pools.add(pool);
    }
}
