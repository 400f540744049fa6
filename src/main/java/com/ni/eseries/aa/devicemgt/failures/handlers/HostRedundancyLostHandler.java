/*
 * Handles loss of host redundancy. The entry's redundancy-loss details supply both a host ref and
 * a controller ref. getData returns the matching Host from the storage pool bundle, and
 * getExtraData returns the matching Controller from the graph's controller list. getObjectRef
 * exposes the host ref, and the object type reported is host.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Host;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#host} objects.
 */
public class HostRedundancyLostHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            // The first host whose ref matches is returned at once. Because equals runs on the
            // entry's host ref, a null ref or null details throws NullPointerException to the
            // caller.
            for (Host host : device.getGraph().getStoragePoolBundle().getHost()) {
                if (entry.getHostRedundancyLossDetails().getHostRef().equals(host.getHostRef())) {
                    return host;
                }
            }
        } catch (NullPointerException npe) {
            throw npe;
        }

        return null;
    }

    @Override
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        try {
            // This mirrors getData for controllers: the first match is returned, no match gives
            // null, and a null controller ref throws NullPointerException.
            for (Controller controller : device.getGraph().getController()) {
                if (entry.getHostRedundancyLossDetails().getControllerRef().equals(controller.getControllerRef())) {
                    return controller;
                }
            }
        } catch (NullPointerException npe) {
            throw npe;
        }

        return null;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.host;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getHostRedundancyLossDetails().getHostRef();
    }
}
