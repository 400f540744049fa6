/*
 * Resolves a removed battery pack to its battery record by looking up the entry's
 * battery-pack-removed reference among the batteries in the graph's component bundle, reporting a
 * battery object type. getObjectRef returns the same reference.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class RemovedBatteryPackHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice storageDevice, final FailureTypeEntry failureTypeEntry ) {
        // Null when nothing matches. Because the entry reference is the receiver of equals, a null
        // reference throws, and the catch below maps that, and any other exception, to null too.
        Serializable ret = null;

        try {
            final ObjectBundle objectBundle = storageDevice.getGraph();

            for (final Battery battery : objectBundle.getComponentBundle().getBattery()) {
                if (failureTypeEntry.getBatteryPackRemoved().equals(battery.getBatteryRef())) {
                    ret = battery;
                    break;
                }
            }
        }
        catch (final Exception e) {
            // return null on failure
        }

        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }

    @Override
    public String getObjectRef(final StorageDevice storageDevice, final FailureTypeEntry failureTypeEntry) {
        return failureTypeEntry.getBatteryPackRemoved();
    }
}
