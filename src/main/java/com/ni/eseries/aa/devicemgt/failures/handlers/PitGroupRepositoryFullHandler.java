/*
 * Resolves a repository-full failure to its PIT group by matching the entry's repository-full
 * reference against the PIT groups in the graph's high-level volume bundle. getObjectRef returns
 * that reference, and the type is reported as snapshot group.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PITGroup;

import java.io.Serializable;

public class PitGroupRepositoryFullHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        // A NullPointerException here is rethrown unchanged, so a missing graph or bundle reaches
        // the caller; only a completed search with no match returns null.
        try {
            final ObjectBundle objBundle = dev.getGraph();
            for (final PITGroup pitGroup : objBundle.getHighLevelVolBundle().getPitGroup()) {
                if (pitGroup.getPitGroupRef().equals(ft.getPitGroupRepositoryFull())) {
                    return pitGroup;
                }
            }
            //Something is wrong if the loop above didn't find a Snapshot Group Ref
            return null;
        }
        catch (final NullPointerException npe) { throw npe; }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.snapshotGroup;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getPitGroupRepositoryFull();
    }
}
