package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

import devmgr.api.model.ObjectType;
import devmgr.api.symbol.FailureTypeEntry;
import devmgr.api.symbol.GhostVolume;

import java.io.Serializable;

/**
 * Event handler class and data factory method for ghost volumes.
 */
public class GhostVolumeHandler extends BaseFailureHandler {

    /**
     * Looks the ref up in the ghost volume bundle, not in the regular volume list; returns null
     * when no ghost volume matches.
     */
    @Override
    public Serializable getData(StorageDevice device, FailureTypeEntry entry) {
        try {
            Serializable ret = null;

            for (GhostVolume ghost : device.getGraph().getGhostVolBundle().getGhostVol()) {
                if (ghost.getVolumeRef().equals(entry.getGhostVolume())) {
                    ret = ghost;
                    break;
                }
            }

            return ret;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Ghost volumes report the volume type, as their data and ref are a volume's.
     */
    @Override
    public ObjectType getObjectType() {
        return ObjectType.volume;
    }

    @Override
    public String getObjectRef(StorageDevice device, FailureTypeEntry entry) {
        return entry.getGhostVolume();
    }
}
