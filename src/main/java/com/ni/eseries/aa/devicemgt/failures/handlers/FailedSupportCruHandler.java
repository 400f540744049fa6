/*
 * Finds the SupportCRU in the device's component bundle whose ref equals the entry's support CRU
 * failure ref and reports it under the supportCRU object type. getObjectRef returns that same ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#supportCRU}
 * objects.
 */
public class FailedSupportCruHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        Serializable ret = null;
        // Any exception in the lookup, such as a null graph, bundle or failure ref, is swallowed.
        // A failed lookup therefore returns null, the same as a CRU that is simply absent.
        try {
            ObjectBundle graph = device.getGraph();
            for (SupportCRU sc : graph.getComponentBundle().getSupportCRU()) {
                if (entry.getSupportCruFail().equals(sc.getSupportCRURef())) {
                    ret = sc;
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
        return ObjectType.supportCRU;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getSupportCruFail();
    }
}
