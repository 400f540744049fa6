/*
 * Resolves a power supply with unknown status to its power supply record and, when that supply
 * sits in a support CRU, to the parent CRU as well. getData and getExtraData both go through the
 * private getPowerSupply lookup on the entry's power-supply reference, which getObjectRef also
 * returns. getExtraData then reads the supply's parent CRU details and searches the graph's
 * support CRUs for the parent.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ParentCruType;
import devmgr.api.symbol.PowerSupply;
import devmgr.api.symbol.SupportCRU;

import java.io.Serializable;
import java.util.HashMap;

public class PowerSupplyUnknownStatHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry entry) {
        return getPowerSupply(dev, entry.getPowerSupplyStatUnknown());
    }

    @Override
    public Serializable getExtraData(final StorageDevice dev, final FailureTypeEntry ft) {
        // Sometimes the failure has parent CRUs associated with it that need to be displayed
        // For these, it will be better to have the CRU details; not necessarily its Ref
        HashMap<ParentCruType, Object> retMap = null;
        final PowerSupply ps = getPowerSupply(dev, ft.getPowerSupplyStatUnknown());
        // Null is returned when the supply is not found or its parent is not a support CRU. The
        // map is created only after this check, so a parent that is missing from the bundle gives
        // an empty map.
        if (ps != null && ps.getRtrAttributes().getParentCru().getType() == ParentCruType.supportCru) {
            final String parentRef = ps.getRtrAttributes().getParentCru().getParentSupportCru();
            retMap = new HashMap<ParentCruType, Object>();
            // Only check components if the failed Power Supply has a parent
            final ObjectBundle bundle = dev.getGraph();
            for (final SupportCRU cru : bundle.getComponentBundle().getSupportCRU()) {
                if (cru.getSupportCRURef().equals(parentRef)) {
                    // Every matching CRU is put under the same key, so with duplicates the last
                    // match wins.
                    retMap.put(ParentCruType.supportCru, cru);
                }
            }
        }

        return retMap;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.powerSupply;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getPowerSupplyStatUnknown();
    }

    private PowerSupply getPowerSupply(final StorageDevice dev, final String ref) {
        final ObjectBundle objBundle = dev.getGraph();
        for (final PowerSupply psu : objBundle.getComponentBundle().getPowerSupply()) {
            if (psu.getPowerSupplyRef().equals(ref)) {
                return psu;
            }
        }

        return null;
    }
}
