/*
 * Resolves a copy-then-fail failure waiting on pool capacity to the volume group in the device
 * graph whose ref equals the entry's disk-pool-waiting-on-hot-spare ref, reported as a pool.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CopyThenFailWaitingOnDdpCapacityHandler extends BaseFailureHandler {


    @Override
    public ObjectType getObjectType() {
        return ObjectType.pool;
    }

    @Override
    public String getObjectRef(StorageDevice sd,
                               FailureTypeEntry entry) {
        return entry.getDiskPoolWaitingOnHotSpare();
    }
    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry) {
        try {
            final ObjectBundle ob = sd.getGraph();
            final List<VolumeGroup> pools = Arrays.asList(ob.getVolumeGroup());
            for (VolumeGroup pool : pools) {
                // equals is called on the pool's ref, so a null ref in the entry never matches and
                // null is returned.
                if (pool.getVolumeGroupRef().equals(entry.getDiskPoolWaitingOnHotSpare())) return pool;
            }
            return null;//didn't find the pool
        } catch (NullPointerException npe) {
            // Rethrows, so a null graph, volume group array or pool ref reaches the caller as
            // NullPointerException.
            throw npe;
        }

    }
}
