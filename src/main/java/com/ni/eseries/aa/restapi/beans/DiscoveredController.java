/*
 * Describes one controller found while discovering a storage system: an identifier, the IP
 * addresses it can be reached on, and an optional certificate status, each read and set through a
 * getter and setter pair. @XmlRootElement lets JAXB marshal it as a top-level element.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Information that can be discovered for a controller during discovery of a storage system
 *
 */
@XmlRootElement
@ApiModel(description = "Information discovered for a storage system controller during a discover process")
public class DiscoveredController {

    @ApiModelProperty(required = true, value = "A unique identifier for this controller")
    private String controllerId;

    /**
     * The same list reference is stored and returned, so changing the returned list changes this
     * bean. It stays null until setIpAddresses runs.
     */
    @ApiModelProperty(required = true, value = "The IP addresses that can be used to access this controller")
    private List<String> ipAddresses;

    /**
     * Optional in the API model, so it may stay null when no certificate status is reported.
     */
    @ApiModelProperty(required = false, value = "SSL certificate status (applicable if this controller supports management via HTTP")
    private CertificateStatus certificateStatus;

    public String getControllerId() {
        return controllerId;
    }

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    public List<String> getIpAddresses() {
        return ipAddresses;
    }

    public void setIpAddresses(List<String> ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    public void setCertificateStatus(CertificateStatus certificateStatus) {
        this.certificateStatus = certificateStatus;
    }
}
