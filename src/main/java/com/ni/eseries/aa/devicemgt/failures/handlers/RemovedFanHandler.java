/*
 * Resolves a removed-fan entry to its fan. getData walks the fans in the graph's component bundle
 * looking for the entry's removed-fan reference, which getObjectRef also returns, and the object
 * type is fan.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Fan;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class RemovedFanHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        // The first matching fan is returned, and no match gives null. A NullPointerException, for
        // instance from a null removed-fan reference, propagates unchanged.
        try {
            final ObjectBundle ob = dev.getGraph();
            for (final Fan fan : ob.getComponentBundle().getFan()) {
                if (ft.getFanRemoved().equals(fan.getFanRef())) {
                    return fan;
                }
            }
            // we should never get here
            return null;
        }
        catch (final NullPointerException npe) { throw npe; }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.fan;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getFanRemoved();
    }
}
