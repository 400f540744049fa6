package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Reports a cloud volume data integrity error with no object type, object ref or data, since each
 * overridden method returns null instead of the base storage-system defaults.
 */
public class CloudVolumeDataIntegrityErrorHandler extends BaseFailureHandler {

    @Override
    public ObjectType getObjectType() {
        // Null here, rather than the base class's storageSystem.
        return null;
    }

    @Override
    public String getObjectRef(StorageDevice sd,
                               FailureTypeEntry entry) {
        return null;
    }

    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry) {
        return null;
    }

}
