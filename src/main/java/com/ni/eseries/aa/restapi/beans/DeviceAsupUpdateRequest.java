/*
 * Carries a partial ASUP update for a device. It holds the AutoSupport, OnDemand and RemoteDiags
 * switches plus nested delivery and schedule settings. Every field is an object type, so each one
 * can be left out of a request.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Used to update the device ASUP configuration.")
public class DeviceAsupUpdateRequest {

    /**
     * This is Boolean rather than boolean, so null can be told apart from false. Unboxing a null
     * into a boolean throws a NullPointerException, so check for null first.
     */
    @ApiModelProperty(value = "Enable or disable AutoSupport")
    private Boolean asupEnabled;

    @ApiModelProperty(value = "Enable or disable ASUP OnDemand")
    private Boolean onDemandEnabled;

    @ApiModelProperty(value = "Enable or disable ASUP RemoteDiags")
    private Boolean remoteDiagsEnabled;

    /**
     * The nested DeviceAsupDelivery can itself hold nulls, such as its boxed proxyPort, so a
     * non-null delivery does not mean every delivery field is set.
     */
    @ApiModelProperty(value = "ASUP delivery configuration")
    private DeviceAsupDelivery delivery;

    @ApiModelProperty(value = "ASUP schedule configuration")
    private DeviceAsupSchedule schedule;

    public Boolean getAsupEnabled() {
        return asupEnabled;
    }

    public void setAsupEnabled(Boolean asupEnabled) {
        this.asupEnabled = asupEnabled;
    }

    public Boolean getOnDemandEnabled() {
        return onDemandEnabled;
    }

    public void setOnDemandEnabled(Boolean onDemandEnabled) {
        this.onDemandEnabled = onDemandEnabled;
    }

    public Boolean getRemoteDiagsEnabled() {
        return remoteDiagsEnabled;
    }

    public void setRemoteDiagsEnabled(Boolean remoteDiagsEnabled) {
        this.remoteDiagsEnabled = remoteDiagsEnabled;
    }

    public DeviceAsupDelivery getDelivery() {
        return delivery;
    }

    public void setDelivery(DeviceAsupDelivery delivery) {
        this.delivery = delivery;
    }

    public DeviceAsupSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(DeviceAsupSchedule schedule) {
        this.schedule = schedule;
    }
}
