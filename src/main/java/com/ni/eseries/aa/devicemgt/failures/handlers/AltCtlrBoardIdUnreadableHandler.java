/*
 * Resolves an unreadable alternate controller board failure to the controller in the device graph
 * whose controllerRef equals the ref carried by the entry, reported as a controller object.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AltCtlrBoardIdUnreadableHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice sd,FailureTypeEntry entry) {
        Serializable ret = null;
        try {
            ObjectBundle ob = sd.getGraph();
            List<Controller> ctlrs = Arrays.asList(ob.getController());
            for (Controller c : ctlrs) {
                String ref = c.getControllerRef();
                // The first controller with a matching ref wins; if none matches, the result stays
                // null.
                if (entry.getAltCtlrBoardIdUnreadable().equals(ref)) {
                    ret = c; break;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null graph or a null ref in the entry, becomes a null
            // result instead of propagating.
            ret = null;
        }
        return ret;
    }
    @Override
    public ObjectType getObjectType() {
        return ObjectType.controller;
    }

    @Override
    public String getObjectRef(StorageDevice notUsed, FailureTypeEntry entry) {
        // Taken straight from the entry with no graph lookup, so it can name a controller that
        // getData does not find.
        return entry.getAltCtlrBoardIdUnreadable();
    }
}
