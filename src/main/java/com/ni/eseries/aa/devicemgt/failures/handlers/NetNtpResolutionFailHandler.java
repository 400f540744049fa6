/*
 * Resolves an NTP resolution failure to the controller it names. getObjectRef and getExtraData
 * read the entry's NTP resolution failure detail. getData scans the device graph's controllers for
 * the one whose reference matches that detail's controller.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class NetNtpResolutionFailHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry entry) {
        // A NullPointerException, for instance from a missing graph or failure detail, is rethrown
        // unchanged. A null controller reference simply matches nothing, which gives null.
        try {
            final ObjectBundle objBundle = dev.getGraph();
            for (final Controller controller : objBundle.getController()) {
                if (controller.getControllerRef()
                    .equals(entry.getNtpResolutionFailure().getNtpErrorController())) {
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
        return ObjectType.controller;
    }

    @Override
    public Serializable getExtraData(final StorageDevice dev, final FailureTypeEntry entry) {
        // Returns the whole failure detail, not just the controller reference.
        return entry.getNtpResolutionFailure();
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry entry) {
        return entry.getNtpResolutionFailure().getNtpErrorController();
    }
}
