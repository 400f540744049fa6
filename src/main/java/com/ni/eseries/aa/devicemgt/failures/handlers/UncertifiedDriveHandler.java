/*
 * Looks up the drive named by an uncertified-drive failure entry in the device graph and returns
 * it, or null when no drive ref matches; the other two methods give the reference and the drive
 * object type.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

public class UncertifiedDriveHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        // get the array of objects from the current graph
        try {
            for (Drive dr : device.getGraph().getDrive()) {
                // Any null along the graph, drive list or entry reference raises a
                // NullPointerException that the catch rethrows.
                if (entry.getDriveUncertified().equals(dr.getDriveRef())) {
                    return dr;
                }
            }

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
        return entry.getDriveUncertified();
    }
}
