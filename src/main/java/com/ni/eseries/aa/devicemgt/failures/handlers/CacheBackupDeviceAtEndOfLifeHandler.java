/*
 * Resolves an end-of-life cache backup device failure to the device in the graph's component
 * bundle whose backupDeviceRef equals the entry's ref, reported as a cache backup device object.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.CacheBackupDevice;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CacheBackupDeviceAtEndOfLifeHandler extends BaseFailureHandler {
   @Override
     public Serializable getData(StorageDevice sd,FailureTypeEntry entry) {
       CacheBackupDevice ret;
        try {
            ObjectBundle ob = sd.getGraph();
            ret =  null;
            List<CacheBackupDevice> cbd = Arrays.asList(ob.getComponentBundle().getCacheBackupDevice());
            for (CacheBackupDevice b : cbd) {
                String ref = b.getBackupDeviceRef();
                // The first device with a matching ref is kept; with no match the result is null.
                if (entry.getCacheBackupDeviceAtEndOfLife().equals(ref)) {
                    ret = b; break;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a missing bundle or a null ref in the entry, yields null.
            ret = null;
        }
        // The cast sits outside the try, and a null result passes through it unchanged.
        return (Serializable) ret;
    }
    @Override
    public ObjectType getObjectType() {
        return ObjectType.cacheBackupDevice;
    }
    @Override
    public String getObjectRef(StorageDevice notUsed, FailureTypeEntry entry) {
        return entry.getCacheBackupDeviceAtEndOfLife();
    }
}
