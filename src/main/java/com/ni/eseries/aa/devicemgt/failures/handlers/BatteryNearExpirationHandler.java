/*
 * Resolves a battery near-expiration failure to the battery in the graph's component bundle whose
 * batteryRef equals the entry's battery warning ref, reported as a battery object.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Battery;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class BatteryNearExpirationHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry){
        try {
            final ObjectBundle ob = sd.getGraph();
            final List<Battery> batteries = Arrays.asList(ob.getComponentBundle().getBattery());
            for (Battery b : batteries) {
                final String ref = b.getBatteryRef();
                // Returns the first matching battery; falling out of the loop returns null.
                if (entry.getBatteryWarn().equals(ref)) {
                    return b;
                }//IF
            }
            return null;
        } catch (NullPointerException npe) {
            // The catch rethrows, so a null graph, bundle, battery array or entry ref reaches the
            // caller as NullPointerException rather than as a null result.
            throw  npe;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }
    @Override
    public String getObjectRef(StorageDevice notUsed, FailureTypeEntry entry) { return entry.getBatteryWarn(); }
}
