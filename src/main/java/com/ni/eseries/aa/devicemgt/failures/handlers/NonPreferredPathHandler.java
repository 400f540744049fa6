package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;

import java.io.Serializable;

/**
 * Reports the non-preferred path detail straight from the entry; no graph lookup is done and
 * getObjectRef is not overridden.
 */
public class NonPreferredPathHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        // here we know this is a NotPreferredPathFailure; so just return it; no need for a second lookup

        return ft.getNonPreferredPath();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.notOnPreferredPath;
    }
}
