/*
 * Handles a foreign drive whose role is inconsistent. The entry's nested detail carries both a
 * drive ref and a volume group ref. getData resolves the drive from the graph's drive list, and
 * getExtraData resolves the volume group. getObjectRef returns the drive ref, and the object type
 * reported is drive.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.VolumeGroup;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#drive}
 * objects.
 */
public class ForeignDriveHasInconsistentRoleHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (Drive drive : device.getGraph().getDrive()) {
                // A null nested detail throws NullPointerException to the caller. A null drive ref
                // inside it simply matches nothing and yields null.
                if (drive.getDriveRef().equals(entry.getForeignDriveHasInconsistentRole().getDrive())) {
                    ret = drive;
                    break;
                }
            }
            return ret;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        try {
            String vgRef = entry.getForeignDriveHasInconsistentRole().getVolumeGroup();
            // A missing volume group ref skips the scan entirely, so the drive is reported without
            // a group.
            if (vgRef != null) {
                for (VolumeGroup vg : device.getGraph().getVolumeGroup()) {
                    if (vg.getVolumeGroupRef().equals(vgRef)) {
                        return vg;
                    }
                }
            }
            // Null is returned both when the ref is null and when no group in the graph carries
            // it.
            return null;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.drive;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        // This dereferences the nested detail without a check, so an entry lacking it throws
        // NullPointerException.
        return entry.getForeignDriveHasInconsistentRole().getDrive();
    }
}
