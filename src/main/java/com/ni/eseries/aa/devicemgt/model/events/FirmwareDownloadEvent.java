/*
 * Reports the status of a firmware download operation, with a message, a correlation id and
 * whether a reboot is expected. Status and correlation id are set only through constructors, while
 * the message can be replaced later. The two constructors that take arguments stamp the current
 * time.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import devmgr.api.model.FirmwareDownloadStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
// SWAGGER
@ApiModel(description = "Firmware Download Event")
public class FirmwareDownloadEvent extends Event implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Has no Swagger annotation, unlike status and message, and no setter, so only a constructor
     * sets it.
     */
    private String correlationId;

    @ApiModelProperty(required = true, value = "Status of the firmware operation")
    private FirmwareDownloadStatus status;

    @ApiModelProperty(required = true, value = "String message for the status")
    private String statusMessage;

    /**
     * Leaves status, correlation id, message and timestamp null, and leaves rebootExpected true.
     */
    public FirmwareDownloadEvent() { }
    
    /**
     * Field initializers run before every constructor body, so this default of true applies to all
     * three constructors even though it is declared after the no-arg one; only the four-argument
     * constructor overrides it.
     */
    private boolean rebootExpected = true;

    /**
     * A constructor that sets a flag for whether the firmware download event requires a reboot
     * @param status
     * @param correlationId
     * @param message
     * @param rebootExpected
     */
    public FirmwareDownloadEvent(FirmwareDownloadStatus status, String correlationId, String message, boolean rebootExpected) {
        this.status = status;
        this.correlationId = correlationId;
        this.statusMessage = message;
        this.rebootExpected = rebootExpected;
        this.setTimestamp(new Date());
    }

    /**
     * This constructor leaves the flag for requiring a reboot at 'true'
     * @param status
     * @param correlationId
     * @param message
     */
    public FirmwareDownloadEvent(FirmwareDownloadStatus status, String correlationId, String message) {
        this.status = status;
        this.correlationId = correlationId;
        this.statusMessage = message;
        this.setTimestamp(new Date());
    }


    @Override
    public EventType getEventType() {
        return EventType.firmwareDownloadEvent;
    }

    public String getCorrelationId() {
        return this.correlationId;
    }

    public FirmwareDownloadStatus getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

	public boolean getRebootExpected() {
		return this.rebootExpected;
	}
}
