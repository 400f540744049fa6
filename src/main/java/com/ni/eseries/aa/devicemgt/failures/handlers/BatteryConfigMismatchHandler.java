/*
 * Resolves a battery configuration mismatch failure to the battery in the graph's component bundle
 * whose batteryRef equals the entry's mismatch ref, reported as a battery object.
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

public class BatteryConfigMismatchHandler extends BaseFailureHandler {

     @Override
     public Serializable getData(StorageDevice sd,FailureTypeEntry entry) {
         Battery ret;
        try {
            ObjectBundle ob = sd.getGraph();
            ret =  null;
            List<Battery> batteries = Arrays.asList(ob.getComponentBundle().getBattery());
            for (Battery b : batteries) {
                String ref = b.getBatteryRef();
                // Stops at the first match; with no match or an empty battery array the result is
                // null.
                if (entry.getBatteryConfigMismatch().equals(ref)) {
                    ret = b; break;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a missing component bundle or a null mismatch ref, yields
            // null instead of propagating.
            ret = null;
        }
        return ret;
    }
    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }
    @Override
    public String getObjectRef(StorageDevice notUsed, FailureTypeEntry entry) {
        return entry.getBatteryConfigMismatch();
    }
}
