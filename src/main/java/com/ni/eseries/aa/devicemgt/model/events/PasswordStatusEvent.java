/*
 * Event reporting a password status change on one storage system. It carries the status before and
 * after the change, the owning system id used by StorageDeviceEvent, and reports
 * passwordStatusEvent as its type. Every field except the type starts null and is filled through
 * the setters, because no constructor is declared.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.devicemgt.model.PasswordStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "Password status event")
public class PasswordStatusEvent extends Event implements Serializable, StorageDeviceEvent {

    @Override
    public String getStorageSystemId() {
        return storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }

    /**
     * Fixed serialization version keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;
    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;

    public PasswordStatus getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(PasswordStatus previousStatus) {
        this.previousStatus = previousStatus;
    }

    public PasswordStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(PasswordStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * The previous and current statuses are independent fields, and nothing here checks that they
     * differ.
     */
    @ApiModelProperty(required = true, value = "")
    private PasswordStatus previousStatus;
    @ApiModelProperty(required = true, value = "")
    private PasswordStatus currentStatus;

    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.passwordStatusEvent;

    @Override
    public EventType getEventType() {
        return eventType;
    }
}
