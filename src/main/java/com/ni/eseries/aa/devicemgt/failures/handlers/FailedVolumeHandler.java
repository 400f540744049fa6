/*
 * Describes a failed volume group. getData finds the VolumeGroup whose ref equals the entry's
 * failed volume ref, and getExtraData collects the drives of that same group that are not optimal.
 * Both read the volume group and drive lists directly from the device graph, and the object type
 * reported is pool.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#pool} (volume
 * group) objects.
 */
public class FailedVolumeHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (VolumeGroup group : device.getGraph().getVolumeGroup()) {
                // The comparison runs from the group's ref, so a null failed volume ref matches
                // nothing and yields null instead of throwing.
                if (group.getVolumeGroupRef().equals(entry.getVolFail())) {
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
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        ArrayList<Drive> returnDrives  = new ArrayList<Drive>();
        HashMap<String, ArrayList<Drive>> retMap = new HashMap();

        try {
            for(Drive drive : device.getGraph().getDrive()) {
                // Example: a group with drive A optimal and drives B and C not optimal gives the
                // list [B, C]. Drives in other groups are skipped, and a drive whose current group
                // ref is null throws NullPointerException.
                if(drive.getCurrentVolumeGroupRef().equals(entry.getVolFail()) && (drive.getStatus()!=DriveStatus.optimal)) {
                    returnDrives.add(drive);
                }
            }

            // The key is put even when the list is empty, so callers get a map holding
            // failedDrives unless an exception escapes.
            retMap.put("failedDrives", returnDrives);
            return retMap;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getVolFail();
    }
}
