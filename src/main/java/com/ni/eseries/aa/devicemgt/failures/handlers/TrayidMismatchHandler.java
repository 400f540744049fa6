/*
 * Maps a tray ID mismatch failure to the Tray in the device graph whose ref equals the entry's
 * reference, returning null when none matches; getObjectRef and getObjectType report that
 * reference and the tray type.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.Tray;

import java.io.Serializable;

public class TrayidMismatchHandler extends BaseFailureHandler {


    @Override
    public Serializable getData(StorageDevice device,
        FailureTypeEntry entry) {

        // get the array of objects from the current graph
        try {
            for ( Tray t : device.getGraph().getTray()) {
                // The entry side is the receiver of equals, so a null mismatch reference throws a
                // NullPointerException instead of returning null.
                if (entry.getTrayIDMismatch().equals(t.getTrayRef())) {
                    return t;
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
        return ObjectType.tray;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getTrayIDMismatch();
    }
}
