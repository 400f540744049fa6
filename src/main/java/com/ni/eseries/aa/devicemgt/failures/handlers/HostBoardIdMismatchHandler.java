/*
 * Finds the HostBoard in the device's component bundle whose ref equals the entry's host board ID
 * mismatch ref and reports it under the hostBoard object type. getObjectRef returns that same ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.HostBoard;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#hostBoard}
 * objects.
 */
public class HostBoardIdMismatchHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        Serializable ret = null;
        // Every exception in the lookup is swallowed, so a null graph, bundle or mismatch ref
        // produces null, the same result as no matching board.
        try {
            ObjectBundle graph = device.getGraph();
            for (HostBoard hb : graph.getComponentBundle().getHostBoard()) {
                if (entry.getHostBoardIdMismatch().equals(hb.getHostBoardRef())) {
                    ret = hb;
                    break;
                }
            }
        } catch (Exception ex) {
            // lookup failed; return null
        }
        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.hostBoard;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getHostBoardIdMismatch();
    }
}
