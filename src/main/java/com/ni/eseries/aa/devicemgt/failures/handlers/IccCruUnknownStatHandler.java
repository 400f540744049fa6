/*
 * Finds the InterconnectCRU in the device's component bundle whose ref equals the entry's
 * unknown-status interconnect CRU ref and reports it under the interconnectCRU object type.
 * getObjectRef returns that same ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.InterconnectCRU;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

/**
 * Event handler class and data factory method for
 * {@link devmgr.api.model.ObjectType#interconnectCRU} objects.
 */
public class IccCruUnknownStatHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        Serializable ret = null;
        // All exceptions in the lookup are swallowed, so a null graph, bundle or entry ref makes
        // getData return null, the same as when no interconnect CRU matches.
        try {
            ObjectBundle graph = device.getGraph();
            for (InterconnectCRU icc : graph.getComponentBundle().getInterconnectCRU()) {
                if (entry.getIccCruStatUnknown().equals(icc.getInterconnectCRURef())) {
                    ret = icc;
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
        return ObjectType.interconnectCRU;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getIccCruStatUnknown();
    }
}
