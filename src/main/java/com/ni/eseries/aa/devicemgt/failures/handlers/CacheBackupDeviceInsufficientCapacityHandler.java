/*
 * Reports insufficient cache backup device capacity against a controller: the entry's ref names a
 * controller, and getData returns the matching controller from the graph's controller array, not a
 * backup device.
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

public class CacheBackupDeviceInsufficientCapacityHandler extends BaseFailureHandler {
    @Override
    public ObjectType getObjectType() {
        return ObjectType.controller;
    }
    @Override
    public String getObjectRef(StorageDevice notUsed,FailureTypeEntry failureEntry) {
        return failureEntry.getInsufficientCacheBackupDeviceCapacity();
    }
    @Override
    public Serializable getData(StorageDevice sd,FailureTypeEntry entry) {
        Serializable ret;
        try {
            ObjectBundle ob = sd.getGraph();
            ret =  null;
            List<Controller> controllers = Arrays.asList(ob.getController());
            for (Controller c : controllers) {
                String ref = c.getControllerRef();
                // Stops at the first controller whose ref matches; with no match the result is
                // null.
                if (entry.getInsufficientCacheBackupDeviceCapacity().equals(ref)) {
                    ret = c; break;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null ref in the entry, becomes a null result.
            ret = null;
        }
        return ret;
    }
}
