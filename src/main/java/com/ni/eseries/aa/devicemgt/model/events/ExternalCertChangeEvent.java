/*
 * Marks a changed external certificate for one storage system; the event type is fixed and the
 * timestamp is stamped when the event is built.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * An event to be written onto the event queue when an external certificate has changed.
 *
 */
public class ExternalCertChangeEvent extends Event implements Serializable, StorageDeviceEvent {
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.externalCertChangeEvent;

    /**
     * Stays null until setStorageSystemId is called, because the constructor takes no arguments,
     * so an event published without it carries no system id.
     */
    @ApiModelProperty(required = true, value = "")
    private String storageSystemId = null;

    public ExternalCertChangeEvent() {
        this.setTimestamp(new Date());
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public String getStorageSystemId() {
        return storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }
}
