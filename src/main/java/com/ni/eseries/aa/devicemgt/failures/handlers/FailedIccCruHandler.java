/*
 * Finds the InterconnectCRU in the device's component bundle whose ref equals the entry's
 * interconnect CRU failure ref and reports it under the interconnectCRU object type. getObjectRef
 * hands back the same ref that getData searches for.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.InterconnectCRU;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#interconnectCRU}
 * objects.
 */
public class FailedIccCruHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (InterconnectCRU icc : device.getGraph().getComponentBundle().getInterconnectCRU()) {
                // Equals is called on the entry's ref, so a null failure ref throws
                // NullPointerException to the caller. The loop stops at the first match, and null
                // is returned when nothing matches.
                if (entry.getIccCruFail().equals(icc.getInterconnectCRURef())) {
                    ret = icc;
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
        return ObjectType.interconnectCRU;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getIccCruFail();
    }
}
