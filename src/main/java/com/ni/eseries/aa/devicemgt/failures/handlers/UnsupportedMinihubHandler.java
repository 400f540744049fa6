package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Minihub;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class UnsupportedMinihubHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device,
        FailureTypeEntry entry) {

        // get the array of objects from the current graph
        ObjectBundle graph;
        // Any exception, including a null graph, component bundle or entry ref, returns null. That
        // is the same result as finding no matching minihub, so the two cases look alike to
        // callers.
        try {
            graph = device.getGraph();
            for ( Minihub h : graph.getComponentBundle().getMinihub()) {
                if (entry.getMiniHubUnsupported().equals(h.getMinihubRef())) {
                    return h;
                }
            }
            // if theres no match then return null
            return null;           

        } catch (Exception ex) {
            // any failure while reading the graph yields no data
            return null;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.minihub;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getMiniHubUnsupported();
    }
}
