/*
 * Serializable body choosing which storage systems get health checks: an online-only flag, and an
 * optional device id list that the Swagger note says falls back to all available devices.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class HealthCheckRequest implements Serializable {

    /**
     * No field initializer, so the declared default of true lives only in annotations, and
     * constructed objects hold null.
     */
    @XmlElement(required=false, defaultValue="true")
    @ApiModelProperty(required=false, value="Only run health checks on online storage-systems")
    public Boolean onlineOnly;

    @XmlElement(required=false)
    @ApiModelProperty(required=false, value="An optional list of device ids (if not provided, all available devices will be used)")
    public List<String> storageDeviceIds;

    public HealthCheckRequest() {
    }

    /**
     * Stores both arguments as given; the list reference is kept, not copied.
     */
    public HealthCheckRequest(Boolean onlineOnly, List<String> storageDeviceIds) {
        this.onlineOnly = onlineOnly;
        this.storageDeviceIds = storageDeviceIds;
    }
}
