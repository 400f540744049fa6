/*
 * Marks a changed keystore for one storage system; the event type is fixed to keyStoreChangeEvent
 * and the timestamp is stamped at construction.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * An event to be written onto the event queue when a keystore has changed.
 *
 */
public class KeystoreChangeEvent extends Event implements Serializable, StorageDeviceEvent {
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.keyStoreChangeEvent;

    /**
     * Null until setStorageSystemId is called, since the only constructor takes no arguments.
     */
    @ApiModelProperty(required = true, value = "")
    private String storageSystemId = null;

    public KeystoreChangeEvent() {
       this.setTimestamp(new Date());
    }

    @Override
    public EventType getEventType() {
        return this.eventType;
    }

    @Override
    public String getStorageSystemId() {
        return this.storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }

}
