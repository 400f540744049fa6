/*
 * Finds the Minihub in the device's component bundle whose ref equals the entry's minihub failure
 * ref and reports it under the minihub object type. getObjectRef returns the same ref that drives
 * the lookup.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Minihub;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#minihub}
 * objects.
 */
public class FailedMinihubHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (Minihub minihub : device.getGraph().getComponentBundle().getMinihub()) {
                // Equals is called on the entry's ref, so a null ref throws NullPointerException
                // to the caller. The first match ends the loop, and an unmatched ref yields null.
                if (entry.getMiniHubFail().equals(minihub.getMinihubRef())) {
                    ret = minihub;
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
        return ObjectType.minihub;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getMiniHubFail();
    }
}
