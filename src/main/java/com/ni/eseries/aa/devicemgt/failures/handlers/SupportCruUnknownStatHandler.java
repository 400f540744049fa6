/*
 * Resolves a failure entry's unknown-status support CRU reference to the matching SupportCRU in
 * the device's component bundle. getData returns that object or null, getObjectRef returns the
 * reference itself, and getObjectType tags the result as a supportCRU.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;

public class SupportCruUnknownStatHandler extends BaseFailureHandler {


    @Override
    public Serializable getData(StorageDevice device,
        FailureTypeEntry entry) {

        // get the array of supportCRU objects from the current graph
        try {
            for ( SupportCRU s : device.getGraph().getComponentBundle().getSupportCRU()) {
                // The entry's reference is the receiver of equals, so a null reference throws a
                // NullPointerException, which the catch rethrows unchanged; the first matching CRU
                // wins.
                if (entry.getSupportCruStatUnknown().equals(s.getSupportCRURef())) {
                    return s;
                }
            }
            // if theres no match then return null
            return null;           

        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.supportCRU;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getSupportCruStatUnknown();
    }
}
