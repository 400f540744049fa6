/*
 * Resolves a failure entry's threshold-exceeded mismatch-corrected drive reference to the matching
 * Drive in the device graph; getObjectRef gives the raw reference and getObjectType marks the
 * object as a drive.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

public class ThresExcdedMismatchCorrectedHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            for (Drive dr : device.getGraph().getDrive()) {
                // The first drive whose ref equals the entry's wins and no match returns null; a
                // null graph, drive list or entry reference throws a NullPointerException.
                if (entry.getDriveThresExcdedMismatchCorrected().equals(dr.getDriveRef())) {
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
        return entry.getDriveThresExcdedMismatchCorrected();
    }

}
