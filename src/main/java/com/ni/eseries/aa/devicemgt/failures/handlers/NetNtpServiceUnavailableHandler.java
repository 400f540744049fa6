/*
 * Resolves an NTP service failure to its controller. getObjectRef returns the controller reference
 * carried directly on the entry, and getData looks that reference up among the device graph's
 * controllers, returning the first match or null.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class NetNtpServiceUnavailableHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry entry) {
        // NullPointerExceptions propagate unchanged instead of becoming null; only a search that
        // finds no match yields null.
        try {
            final ObjectBundle objBundle = dev.getGraph();
            for (final Controller controller : objBundle.getController()) {
                if (controller.getControllerRef()
                    .equals(entry.getNtpServiceFailureController())) {
                    return controller;
                }
            }
            //Failed to find the controller associated with the Failed NTP
            return null;
        }
        catch (final NullPointerException npe) { throw npe; }
    }

    @Override
    public ObjectType getObjectType() {
        // Reported as a controller, matching the type of object getData returns.
        return ObjectType.controller;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry entry) {
        return entry.getNtpServiceFailureController();
    }
}
