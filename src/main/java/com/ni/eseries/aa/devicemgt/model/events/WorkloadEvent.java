/*
 * Event of type workload tied to one storage system. The constructor records the system id and
 * sets the inherited timestamp to the current time.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

@ApiModel(
        description = "Workload Event"
)
public class WorkloadEvent extends Event implements StorageDeviceEvent, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is the only constructor, so the id must be supplied, although null is accepted.
     */
    public WorkloadEvent(String systemId)
    {
            this.systemId = systemId;
            this.setTimestamp(new Date());
    }
    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.workload;


    @Override
    public EventType getEventType()
    {
        return eventType;
    }

    /**
     * Package-private and named systemId, but it holds the same value that the StorageDeviceEvent
     * accessors read and write as the storage system id.
     */
    String systemId;

    @Override
    public String getStorageSystemId()
    {
        return systemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId)
    {
        this.systemId = storageSystemId;
    }
}
