/*
 * Resolves a dirty-cache-not-flushed failure to a controller. The entry carries an object holding
 * a controllerRef: that ref is the object ref, it selects the matching controller in the graph for
 * getData, and the object itself is returned as the extra data.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CacheNotFlushedOnOnlyCtlrHandler extends BaseFailureHandler {


    /**
     * Overrides the base method even without the annotation, reporting a controller object.
     */
    public ObjectType getObjectType() {
        return ObjectType.controller;

    }
    @Override
    public String getObjectRef(StorageDevice sd,
                              FailureTypeEntry entry) {
        // Throws NullPointerException if the entry has no dirty-cache controller object.
        return entry.getCtlrWithDirtyCacheNotFlushed()
                .getControllerRef();
    }

    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry) {
        try {
            final ObjectBundle ob = sd.getGraph();
            final List<Controller> ctlrs = Arrays.asList(ob.getController());
            for  (Controller c : ctlrs) {
                if (entry.getCtlrWithDirtyCacheNotFlushed().getControllerRef().equals(c.getControllerRef())) {
                    return c;
                }
            }
            return null;
        } catch (NullPointerException npe) {
            // Rethrows, so null graph data or a missing entry object reaches the caller as
            // NullPointerException; with no match the result is null.
            throw npe;
        }
    }
    @Override
    public Serializable getExtraData(StorageDevice sd,FailureTypeEntry entry) {
        return entry.getCtlrWithDirtyCacheNotFlushed();
    }

}
