package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.HostBoard;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class UnsupportedHostBoardHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device,
        FailureTypeEntry entry) {

        // get the array of objects from the current graph
        ObjectBundle graph;
        // Unlike handlers that rethrow NullPointerException, any exception here, including a null
        // graph, bundle or entry ref, gives null. Callers cannot tell a failed read from no match.
        try {
            graph = device.getGraph();
            for ( HostBoard h : graph.getComponentBundle().getHostBoard()) {
                if (entry.getUnsupportedHostBoard().equals(h.getHostBoardRef())) {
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
        return ObjectType.hostBoard;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getUnsupportedHostBoard();
    }
}
