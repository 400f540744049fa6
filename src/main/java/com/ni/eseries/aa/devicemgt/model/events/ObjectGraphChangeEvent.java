/*
 * Ties an object change event to one storage system through its id and world wide name, and
 * records the config generations before and after the change. The event type is fixed by a field
 * initializer, and getStorageSystemId and setStorageSystemId implement StorageDeviceEvent.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Objects added, changed and deleted on one storage system between two config generations of its
 * object graph.
 */
@ApiModel(
        description = "Object graph change event"
)
public class ObjectGraphChangeEvent extends ObjectChangeEvent implements Serializable, StorageDeviceEvent {
    /**
     * Java serialization refuses streams whose value differs from this one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No setter exists, so the type reported stays objectGraphChangeEvent unless binding writes
     * the field.
     */
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.objectGraphChangeEvent;

    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;

    @ApiModelProperty(required = true, value = "")
    private String systemWWN;

    /**
     * Both generations are 0 until they are set.
     */
    @ApiModelProperty(required = true, value = "Config generation of the graph before the change.")
    private long previousConfigGen;

    @ApiModelProperty(required = true, value = "Config generation of the graph after the change.")
    private long currentConfigGen;

    @Override
    public EventType getEventType() {
        return eventType;
    }

    /**
     * These are the StorageDeviceEvent accessors, which let code handle this event by storage
     * system id.
     */
    @Override
    public String getStorageSystemId() {
        return storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }

    public String getSystemWWN() {
        return systemWWN;
    }

    public void setSystemWWN(String systemWWN) {
        this.systemWWN = systemWWN;
    }

    public long getPreviousConfigGen() {
        return previousConfigGen;
    }

    public void setPreviousConfigGen(long previousConfigGen) {
        this.previousConfigGen = previousConfigGen;
    }

    public long getCurrentConfigGen() {
        return currentConfigGen;
    }

    public void setCurrentConfigGen(long currentConfigGen) {
        this.currentConfigGen = currentConfigGen;
    }
}
