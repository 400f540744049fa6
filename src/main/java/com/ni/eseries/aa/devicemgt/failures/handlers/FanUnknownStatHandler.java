/*
 * Looks up the fan whose status is unknown and, as extra data, the support CRU that holds it.
 * getData and getExtraData both use the private getFan scan of the component bundle, so each call
 * repeats the search. getObjectRef returns the ref both lookups use, and the object type reported
 * is fan.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Fan;
import devmgr.api.symbol.ParentCruType;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#fan} objects.
 */
public class FanUnknownStatHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            return getFan(device, entry.getFanStatUnknown());
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        HashMap retMap = null;

        try {
            Fan failedFan = getFan(device, entry.getFanStatUnknown());

            // attach the parent support CRU when the fan sits in one
            if (failedFan != null && failedFan.getRtrAttributes().getParentCru().getType() == ParentCruType.supportCru) {
                final String parentRef = failedFan.getRtrAttributes().getParentCru().getParentSupportCru();
                // The map exists only for a fan whose parent is a support CRU. Null means no fan
                // was found or its parent has another type, while an empty map means no support
                // CRU carries the parent ref.
                retMap = new HashMap();
                for (SupportCRU cru : device.getGraph().getComponentBundle().getSupportCRU()) {
                    if (cru.getSupportCRURef().equals(parentRef)) {
                        // Without a break, duplicate CRU refs leave the last match stored under
                        // the single supportCru key.
                        retMap.put(ParentCruType.supportCru, cru);
                    }
                }
            }

            return retMap;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.fan;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getFanStatUnknown();
    }

    private Fan getFan(StorageDevice device, String fanRef) throws NullPointerException {
        Fan ret = null;
        // The first fan whose ref equals fanRef is returned. Because equals runs on each fan's
        // ref, a null fanRef finds nothing and returns null.
        for (Fan fan : device.getGraph().getComponentBundle().getFan()) {
            if (fan.getFanRef().equals(fanRef)) {
                ret = fan;
                break;
            }
        }
        return ret;
    }
}
