/*
 * Treats the entry's high-risk impending drive failure ref as a volume group ref and returns the
 * matching VolumeGroup from the device graph under the pool object type. getObjectRef returns that
 * same ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#pool} (volume
 * group) objects.
 */
public class ImpendingDriveFailureRiskHighHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (VolumeGroup group : device.getGraph().getVolumeGroup()) {
                // Equals runs on each group's ref, so a null entry ref matches nothing and yields
                // null. Otherwise the first matching group is returned.
                if (group.getVolumeGroupRef().equals(entry.getDriveFailImpendingHigh())) {
                    ret = group;
                    break;
                }
            }

            return ret;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.pool;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getDriveFailImpendingHigh();
    }
}
