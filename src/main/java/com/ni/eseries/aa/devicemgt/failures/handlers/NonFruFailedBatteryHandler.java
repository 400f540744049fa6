/*
 * Resolves a non-FRU battery failure to the failed battery. getObjectRef exposes the reference
 * held in the entry's battery-fail field, and getData walks the batteries in the graph's component
 * bundle, returning the first whose reference equals it.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class NonFruFailedBatteryHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice storageDevice, final FailureTypeEntry failureTypeEntry) {
        Serializable ret = null;

        try {
            final ObjectBundle objectBundle = storageDevice.getGraph();

            for (final Battery battery : objectBundle.getComponentBundle().getBattery()) {
                // Calling equals on the entry's reference means a null reference raises an
                // exception, which the catch below absorbs, so the result is null.
                if (failureTypeEntry.getNonFruBatteryFail().equals(battery.getBatteryRef())) {
                    ret = battery;
                    break;
                }
            }

        } catch (final Exception e) {
            // its ok, we'll return null.
        }

        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }

    @Override
    public String getObjectRef(final StorageDevice storageDevice, final FailureTypeEntry failureTypeEntry) {
        return failureTypeEntry.getNonFruBatteryFail();
    }
}
