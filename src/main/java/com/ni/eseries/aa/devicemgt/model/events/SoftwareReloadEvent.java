/*
 * Event carrying a software reload status and a correlation id. Both are set only through the
 * two-argument constructor, since no setters exist, and the type returned is the constant
 * softwareReloadEvent.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import devmgr.api.model.ReloadSoftwareStatus;

import io.swagger.annotations.ApiModel;

@ApiModel(
    description = "Software Download Event"
)
public class SoftwareReloadEvent extends Event {
    private ReloadSoftwareStatus status;
    private String correlationId;

    /**
     * The no-argument form leaves both the status and the correlation id null.
     */
    public SoftwareReloadEvent() {

    }

    public SoftwareReloadEvent(ReloadSoftwareStatus status, String correlationId) {
        this.status = status;
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return this.correlationId;
    }

    @Override
    public EventType getEventType() {
        return EventType.softwareReloadEvent;
    }

    public ReloadSoftwareStatus getStatus() {
        return this.status;
    }
}
