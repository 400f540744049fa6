/*
 * Resolves a removed-battery entry to its battery. getData scans the batteries in the graph's
 * component bundle for the entry's removed-battery reference, which getObjectRef returns, and the
 * object type is battery.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class RemovedBatteryHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        // Null pointer failures, including one from a null removed-battery reference, propagate
        // unchanged; null is returned only when the scan finds no match.
        try {
            final ObjectBundle ob = dev.getGraph();
            for (final Battery b : ob.getComponentBundle().getBattery()) {
                if (ft.getBatteryRemoved().equals(b.getBatteryRef())) {
                    return b;
                }
            }
            return null;
        }
        catch (final NullPointerException npe) { throw npe; }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getBatteryRemoved();
    }
}
