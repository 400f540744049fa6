/*
 * Finds the Esm in the device's component bundle whose ref equals the entry's
 * fibre-trunk-incompatible ESM ref and reports it under the esm object type. getObjectRef returns
 * that same ref.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Event handler class and data factory method for {@link devmgr.api.model.ObjectType#esm} objects.
 */
public class FibreTrunkIncompatibleEsmHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;
            for (Esm esm : device.getGraph().getComponentBundle().getEsm()) {
                // Equals is called on each ESM's ref, so a null entry ref matches nothing and
                // returns null rather than throwing. The first match ends the loop.
                if (esm.getEsmRef().equals(entry.getFibreTrunkIncompatibleEsm())) {
                    ret = esm;
                    break;
                }
            }
            return ret;
        } catch (NullPointerException npe) {
            throw npe;
        }

    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.esm;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getFibreTrunkIncompatibleEsm();
    }
}
