/*
 * Event reporting a storage system status transition. It holds the previous and current
 * StorageSystemStatus, the system's id and its WWN, and reports storageSystemStatusEvent as its
 * type. Every field except the type starts null and is filled through setters, because the class
 * declares no constructor. The id is what StorageDeviceEvent exposes, while the WWN is an extra
 * identifier that is reachable only through its own accessors.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(
        description = "Storage device status event"
)
public class StorageDeviceStatusEvent extends Event implements Serializable, StorageDeviceEvent {
    /**
     * Fixed serialization version keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public StorageSystemStatus getPreviousStatus() {
        return previousStatus;
    }
    @ApiModelProperty(
            required = true,
            value = ""
    )
    private StorageSystemStatus previousStatus;
    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.storageSystemStatusEvent;


    @Override
    public EventType getEventType()
    {
        return eventType;
    }

    public void setPreviousStatus(StorageSystemStatus previousStatus) {
        this.previousStatus = previousStatus;
    }

    public StorageSystemStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(StorageSystemStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    @ApiModelProperty(
            required = true,
            value = ""
    )
    private StorageSystemStatus currentStatus;

    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;

    public String getSystemWWN() {
        return systemWWN;
    }

    public void setSystemWWN(String systemWWN) {
        this.systemWWN = systemWWN;
    }

    /**
     * Kept separate from storageSystemId, and nothing here keeps the two consistent.
     */
    @ApiModelProperty(required = true, value = "")
    private String systemWWN;


    @Override
    public String getStorageSystemId()
    {
        return storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId)
    {
        this.storageSystemId = storageSystemId;
    }
}
