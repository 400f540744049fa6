/*
 * Event signalling an untrusted certificate change. The no-argument constructor sets the inherited
 * timestamp to the current time, getEventType reports untrustedCertificateChangeEvent, and the
 * storage system id remains null until setStorageSystemId provides one.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class UntrustedCertificateChangeEvent extends Event implements Serializable, StorageDeviceEvent {
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.untrustedCertificateChangeEvent;

    public UntrustedCertificateChangeEvent()
    {
        this.setTimestamp(new Date());
    }
    @Override
    public EventType getEventType()
    {
        return eventType;
    }

    /**
     * Starts null because the constructor takes no id.
     */
    @ApiModelProperty(required = true, value = "")
    private String storageSystemId = null;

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
