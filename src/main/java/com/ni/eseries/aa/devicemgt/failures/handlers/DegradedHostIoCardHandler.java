/*
 * Resolves a degraded host I/O card failure to the host board in the graph's component bundle
 * whose hostBoardRef equals the entry's degraded board ref, reported as a host board object.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.HostBoard;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DegradedHostIoCardHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(StorageDevice sd,FailureTypeEntry entry) {
        HostBoard ret;
        try {
            ObjectBundle ob = sd.getGraph();
            ret =  null;
            List<HostBoard> hbs = Arrays.asList(ob.getComponentBundle().getHostBoard());
            for (HostBoard hb : hbs) {
                String ref = hb.getHostBoardRef();
                // The first board with a matching ref is kept; with no match the result is null.
                if (entry.getDegradedHostBoard().equals(ref)) {
                    ret = hb; break;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a missing bundle or a null ref in the entry, is swallowed and
            // yields null.
            ret = null;
        }
        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.hostBoard;
    }

    @Override
    public String getObjectRef(StorageDevice notUsed,
                               FailureTypeEntry entry) {
        // Read straight from the entry, so it is present even when getData finds no board.
        return entry.getDegradedHostBoard();
    }


}
