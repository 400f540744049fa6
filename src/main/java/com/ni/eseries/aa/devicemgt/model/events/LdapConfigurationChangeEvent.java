/*
 * Event signalling an LDAP configuration change for one storage system. The constructor records
 * the system id and sets the inherited timestamp to the current time, getEventType reports
 * ldapConfigChangeEvent from an annotated field, and the StorageDeviceEvent accessors read or
 * replace the id.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

public class LdapConfigurationChangeEvent extends Event implements Serializable, StorageDeviceEvent {
    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.ldapConfigChangeEvent;

    /**
     * This is the only constructor, so every instance is created with a system id, although null
     * is accepted.
     */
    public LdapConfigurationChangeEvent(String storageSystemId)
    {
            this.storageSystemId = storageSystemId;
            this.setTimestamp(new Date());
    }
    @Override
    public EventType getEventType()
    {
        return eventType;
    }

    @ApiModelProperty(
            required = true,
            value = ""
    )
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
}
