/*
 * Reports database recovery mode as a database metadata object whose data is the metadata carried
 * by the failure entry; the object ref stays the base class's device id.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

public class DatabaseRecoveryModeHandler extends BaseFailureHandler {

    public DatabaseRecoveryModeHandler() {
        super();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.databaseMetadata;
    }
    @Override
    public Serializable getData(StorageDevice sd, FailureTypeEntry entry) {
        return entry.getDatabaseMetadata();
    }
}
