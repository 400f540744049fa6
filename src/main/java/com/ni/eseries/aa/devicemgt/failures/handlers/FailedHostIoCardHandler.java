/*
 * Finds the HostBoard in the device's component bundle whose ref equals the entry's failed host
 * board ref and reports it under the hostBoard object type. getObjectRef returns the same ref that
 * getData searches for.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.HostBoard;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#hostBoard}
 * objects.
 */
public class FailedHostIoCardHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (HostBoard hostBoard : device.getGraph().getComponentBundle().getHostBoard()) {
                // The entry's ref is the receiver of equals, so a null failed host board ref
                // throws NullPointerException to the caller. Otherwise the first matching board is
                // kept, and no match leaves null.
                if (entry.getFailedHostBoard().equals(hostBoard.getHostBoardRef())) {
                    ret = hostBoard;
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
        return ObjectType.hostBoard;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getFailedHostBoard();
    }
}
