package com.ni.eseries.aa.devicemgt.tagging;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.model.events.EventObjectIdentifier;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.servants.VolumeTagManagerAbstract;

import devmgr.api.model.ObjectType;
import devmgr.api.model.VolumeMetadataItem;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class is a tag manager for persisting tags on non-SYMbol storage systems.
 *
 * All tags are stored in an internal storage-type independent database.
 */
public class NonSymbolVolumeTagManager extends VolumeTagManagerAbstract {
    private final StorageDevice device;
    /**
     * Shared singleton; the first getInstance() call also starts its event listener.
     */
    private final DBVolumeTagController tagController = DBVolumeTagController.getInstance();

    public NonSymbolVolumeTagManager(StorageDevice device) {
        this.device = device;
    }

    @Override
    @Nonnull
    public List<VolumeMetadataItem> getTags(String volumeId) throws SanModelException {
        return tagController.getTags(device.getId(), volumeId);
    }

    @Override
    public void saveTags(String volumeId, Collection<VolumeMetadataItem> tagList) throws Exception {
        tagController.saveTags(device.getId(), volumeId, tagList);
        // Posted only after the write returns; if saveTags throws, no event is sent.
        postVolumeChangeEvent(volumeId);
    }

    @Override
    public void removeTags(String volumeId) throws Exception {
        tagController.removeTags(device.getId(), volumeId);
        postVolumeChangeEvent(volumeId);
    }

    /**
     * Posts an object graph change event indicating that this volume has changed in
     * order to notify subscribers.
     *
     * @param volumeId the volume ID for which to post the event.
     */
    private void postVolumeChangeEvent(String volumeId) {
        // The volume is reported as modified, not deleted, so the controller's handler, which acts
        // only on deleted objects, keeps the tags.
        ObjectGraphChangeEvent evt = new ObjectGraphChangeEvent();
        evt.setTimestamp(new Date());
        evt.setStorageSystemId(device.getId());
        evt.setSystemWWN(device.getWWN());
        EventObjectIdentifier eoi = new EventObjectIdentifier(volumeId, ObjectType.volume, volumeId);
        evt.addModifiedObject(eoi);
        EventGenerator.postEvent(evt, device.getId());
    }
}
