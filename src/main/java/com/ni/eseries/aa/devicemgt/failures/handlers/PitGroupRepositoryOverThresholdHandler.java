/*
 * Resolves a repository over-warning-threshold entry to its PIT group. getData looks up the
 * reference from the entry's over-threshold field among the PIT groups of the graph's high-level
 * volume bundle, and getObjectRef returns that same reference.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PITGroup;

import java.io.Serializable;

public class PitGroupRepositoryOverThresholdHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        Serializable ret = null;

        try {
            final ObjectBundle objBundle = dev.getGraph();

            // The first match wins because of the break below; with no match, or on any exception,
            // the method returns null.
            for (final PITGroup pitGroup : objBundle.getHighLevelVolBundle().getPitGroup()) {
                if (pitGroup.getPitGroupRef().equals(ft.getPitGroupOverWarnThreshold())) {
                    ret = pitGroup;
                    break;
                }
            }

        } catch (final Exception e) {
            // return null on failure
        }

        return ret;
    }

    @Override
    public ObjectType getObjectType() {
        // Reported as a snapshot group.
        return ObjectType.snapshotGroup;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getPitGroupOverWarnThreshold();
    }
}
