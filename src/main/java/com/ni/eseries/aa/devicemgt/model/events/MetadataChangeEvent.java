/*
 * Metadata change event that inherits the added, modified and deleted object lists from
 * ObjectChangeEvent. It adds the owning storage system id required by StorageDeviceEvent and
 * reports storageSystemMDChangeEvent as its type.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(
        description = "Metada change event"
)
public class MetadataChangeEvent extends ObjectChangeEvent implements Serializable, StorageDeviceEvent {
    /**
     * Fixed serialization version keeps the serialized form compatible across builds.
     */
    private static final long serialVersionUID = 1L;
    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;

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

    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.storageSystemMDChangeEvent;

    @Override
    public EventType getEventType()
    {
        return eventType;
    }

}
