/*
 * Records a change in the critical MEL count of one storage system, together with the previous and
 * current counts, the ASUP enabled state and the system WWN. The event type is fixed to
 * criticalMelChangeEvent and has no setter. No constructor is declared, so the timestamp and every
 * other field stay null until they are set.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "Critical MEL change event")
public class CriticalMelChangeEvent extends Event implements Serializable, StorageDeviceEvent {
    /**
     * Explicit serialization version; without it the JVM derives one from the class shape, which
     * changes with most edits to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initialized inline and never reassigned, so every instance reports the same type.
     */
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.criticalMelChangeEvent;

    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;

    /**
     * Boxed Long so that an unset count stays null and can be told apart from a count of 0;
     * callers that unbox it must check for null first.
     */
    @ApiModelProperty(required = true, value = "")
    private Long lastCriticalMEL;

    @ApiModelProperty(required = true, value = "")
    private Long currentCriticalMEL;

    /**
     * Boxed Boolean for the same reason: null means the state was not supplied.
     */
    @ApiModelProperty(required = true, value = "")
    private Boolean currentASUPEnabledState;

    @ApiModelProperty(required = true, value = "")
    private String systemWWN;

    @Override
    public EventType getEventType() {
        return eventType;
    }

    /**
     * @return the storageSystemId
     */
    @Override
    public String getStorageSystemId() {
        return storageSystemId;
    }

    /**
     * @param storageSystemId the storageSystemId to set
     */
    @Override
    public void setStorageSystemId(String storageSystemId) {
        this.storageSystemId = storageSystemId;
    }

    /**
     * @return the lastCriticalMEL
     */
    public Long getLastCriticalMEL() {
        return lastCriticalMEL;
    }

    /**
     * @param lastCriticalMEL the lastCriticalMEL to set
     */
    public void setLastCriticalMEL(Long lastCriticalMEL) {
        this.lastCriticalMEL = lastCriticalMEL;
    }

    /**
     * @return the currentCriticalMEL
     */
    public Long getCurrentCriticalMEL() {
        return currentCriticalMEL;
    }

    /**
     * @param currentCriticalMEL the currentCriticalMEL to set
     */
    public void setCurrentCriticalMEL(Long currentCriticalMEL) {
        this.currentCriticalMEL = currentCriticalMEL;
    }

    /**
     * @return the currentASUPEnabledState
     */
    public Boolean getCurrentASUPEnabledState() {
        return currentASUPEnabledState;
    }

    /**
     * @param currentASUPEnabledState the currentASUPEnabledState to set
     */
    public void setCurrentASUPEnabledState(Boolean currentASUPEnabledState) {
        this.currentASUPEnabledState = currentASUPEnabledState;
    }

    /**
     * @return the systemWWN
     */
    public String getSystemWWN() {
        return systemWWN;
    }

    /**
     * @param systemWWN the systemWWN to set
     */
    public void setSystemWWN(String systemWWN) {
        this.systemWWN = systemWWN;
    }
}
