/*
 * Carries a storage system's AutoSupport state to REST API clients as a plain bean: five boolean
 * flags report capability and enablement, and three more members hold the delivery settings,
 * destination address and schedule. A caller fills it through the setters in any order and a
 * serializer reads it back through the getters. @XmlRootElement lets JAXB marshal it as a
 * top-level XML element, and the Swagger annotations describe it in the generated API model.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * API response object that includes basic information about a storage system ASUP.
 *
 */
@XmlRootElement
@ApiModel(description = "API response object that includes basic information about storage system ASUP.")
public class DeviceAsupResponse {

    /**
     * Unset flags read as false, the Java default for a boolean field, so a response that skips a
     * setter reports that feature as unsupported or disabled. The capability flags and the enabled
     * flags are set separately, and nothing here ties one to the other.
     */
    @ApiModelProperty(required = true, value = "AutoSupport is supported")
    private boolean asupCapable;

    @ApiModelProperty(required = true, value = "AutoSupport OnDemand is supported")
    private boolean onDemandCapable;

    @ApiModelProperty(required = true, value = "AutoSupport is enabled or disabled")
    private boolean asupEnabled;

    @ApiModelProperty(required = true, value = "ASUP OnDemand is enabled or disabled")
    private boolean onDemandEnabled;

    @ApiModelProperty(required = true, value = "ASUP RemoteDiags is enabled or disabled")
    private boolean remoteDiagsEnabled;

    /**
     * The required = true setting only marks the member in the generated API description. The
     * delivery, destinationAddress and schedule members are object references that stay null until
     * their setters run.
     */
    @ApiModelProperty(required = true, value = "ASUP delivery configuration")
    private DeviceAsupDelivery delivery;

    @ApiModelProperty(required = true, value = "ASUP destination address")
    private String destinationAddress;

    @ApiModelProperty(required = true, value = "ASUP schedule configuration")
    private DeviceAsupSchedule schedule;

    public boolean isAsupCapable() {
        return asupCapable;
    }

    public void setAsupCapable(boolean asupCapable) {
        this.asupCapable = asupCapable;
    }

    public boolean isOnDemandCapable() {
        return onDemandCapable;
    }

    public void setOnDemandCapable(boolean onDemandCapable) {
        this.onDemandCapable = onDemandCapable;
    }

    public boolean isAsupEnabled() {
        return asupEnabled;
    }

    public void setAsupEnabled(boolean asupEnabled) {
        this.asupEnabled = asupEnabled;
    }

    public boolean isOnDemandEnabled() {
        return onDemandEnabled;
    }

    public void setOnDemandEnabled(boolean onDemandEnabled) {
        this.onDemandEnabled = onDemandEnabled;
    }

    public boolean isRemoteDiagsEnabled() {
        return remoteDiagsEnabled;
    }

    public void setRemoteDiagsEnabled(boolean remoteDiagsEnabled) {
        this.remoteDiagsEnabled = remoteDiagsEnabled;
    }

    public DeviceAsupDelivery getDelivery() {
        return delivery;
    }

    /**
     * Stores the given reference itself, so later changes to that DeviceAsupDelivery object are
     * also seen through getDelivery.
     */
    public void setDelivery(DeviceAsupDelivery delivery) {
        this.delivery = delivery;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public DeviceAsupSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(DeviceAsupSchedule schedule) {
        this.schedule = schedule;
    }
}
