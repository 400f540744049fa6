/*
 * Resolves a removed-alarm entry to its alarm by matching the entry's alarm reference against the
 * alarms in the graph's component bundle; getObjectRef returns that reference.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.Alarm;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.ObjectBundle;

import java.io.Serializable;

public class RemovedAlarmHandler extends BaseFailureHandler {

    @Override
    public Serializable getData(final StorageDevice dev, final FailureTypeEntry ft) {
        // A NullPointerException, including one from a null alarm reference on the entry, is
        // rethrown unchanged; a finished scan with no match returns null.
        try {
            final ObjectBundle ob = dev.getGraph();
            for (final Alarm alarm : ob.getComponentBundle().getAlarm()) {
                if (ft.getAlarmRemoved().equals(alarm.getAlarmRef())) {
                    return alarm;
                }
            }
            // we should never get here
            return null;
        }
        catch (final NullPointerException npe) { throw npe; }
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.battery;
    }

    @Override
    public String getObjectRef(final StorageDevice dev, final FailureTypeEntry ft) {
        return ft.getAlarmRemoved();
    }
}
