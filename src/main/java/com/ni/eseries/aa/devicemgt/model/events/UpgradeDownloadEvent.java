/*
 * Event reporting a software download status with a correlation id and an optional status message,
 * typed as softwareDownloadEvent. The status and correlation id come only from the two-argument
 * constructor, and the message is the one field that can be changed afterwards.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import devmgr.api.model.UpgradeDownloadStatus;

import io.swagger.annotations.ApiModel;

@ApiModel(
    description = "Software Download Event"
)
public class UpgradeDownloadEvent extends Event {
    private UpgradeDownloadStatus status;
    private String correlationId;
    private String statusMessage;

    /**
     * Leaves the status, correlation id and message all null.
     */
    public UpgradeDownloadEvent() {

    }

    /**
     * Sets the status and correlation id but not the message, which stays null until
     * setStatusMessage is called.
     */
    public UpgradeDownloadEvent(UpgradeDownloadStatus status, String correlationId) {
        this.status = status;
        this.correlationId = correlationId;
    }

    @Override
    public EventType getEventType() {
        return EventType.softwareDownloadEvent;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public UpgradeDownloadStatus getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
