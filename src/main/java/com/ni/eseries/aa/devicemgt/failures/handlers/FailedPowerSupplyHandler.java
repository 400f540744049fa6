/*
 * Looks up the failed power supply named by the entry and, as extra data, the support CRU that
 * holds it. getData and getExtraData both go through the private getPowerSupply scan of the
 * component bundle, so each call walks the power supply list again. getObjectRef returns the ref
 * that drives both lookups, and the object type reported is powerSupply.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ParentCruType;
import devmgr.api.symbol.PowerSupply;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#powerSupply}
 * objects.
 */
public class FailedPowerSupplyHandler extends BaseFailureHandler {
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            return getPowerSupply(device, entry.getPowerSupplyFail());
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    @Override
    public Serializable getExtraData(StorageDevice device, FailureTypeEntry entry) {
        HashMap retMap = null;

        try {
            PowerSupply failedPowerSupply = getPowerSupply(device, entry.getPowerSupplyFail());

            // attach the parent support CRU when the power supply sits in one
            if (failedPowerSupply != null && failedPowerSupply.getRtrAttributes().getParentCru().getType() == ParentCruType.supportCru) {
                final String parentRef = failedPowerSupply.getRtrAttributes().getParentCru().getParentSupportCru();
                // The map is created only once the supply is known to sit in a support CRU. A null
                // result means no supply was found or its parent is another type, while an empty
                // map means the parent ref matched no support CRU.
                retMap = new HashMap();
                for (SupportCRU cru : device.getGraph().getComponentBundle().getSupportCRU()) {
                    if (cru.getSupportCRURef().equals(parentRef)) {
                        // There is no break here, so if refs are duplicated the last matching CRU
                        // replaces earlier ones under the single supportCru key.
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
        return ObjectType.powerSupply;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getPowerSupplyFail();
    }

    private PowerSupply getPowerSupply(StorageDevice device, String powerSupplyRef)
        throws NullPointerException {
        PowerSupply ret = null;
        // The first match wins. Equals is called on each supply's ref, so a null requested ref
        // matches nothing and yields null.
        for (PowerSupply ps : device.getGraph().getComponentBundle().getPowerSupply()) {
            if (ps.getPowerSupplyRef().equals(powerSupplyRef)) {
                ret = ps;
                break;
            }
        }
        return ret;
    }
}
