/*
 * Describes one storage system found by a discovery, as an element of DiscoverResponse's list. It
 * holds the system's identity, the addresses it answered at, version and serial details, a
 * needs-attention flag, and its management port types and controllers.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Information found for one storage system during a discovery. The public fields are serialized
 * directly.
 */
@XmlRootElement
@ApiModel(description = "A storage system found by a discovery operation")
public class DiscoveredStorageSystem {
    @ApiModelProperty(required = true, value = "The world wide name of the storage system")
    public String wwn;

    /**
     * Several addresses can be listed for the one system, whose identity is given by wwn rather
     * than by any address.
     */
    @ApiModelProperty(required = true, value = "The IP addresses the storage system was found at")
    public List<String> ipAddresses;

    @ApiModelProperty(value = "The name of the storage system")
    public String label;

    @ApiModelProperty(value = "The controller firmware version")
    public String firmware;

    @ApiModelProperty(value = "The NVSRAM version")
    public String nvsram;

    @ApiModelProperty(value = "The serial number of the storage system")
    public String serialNumber;

    /**
     * Defaults to false when never set, so a system without the flag reads as not needing
     * attention.
     */
    @ApiModelProperty(value = "True if the storage system needs attention")
    public boolean needsAttention;

    /**
     * Left null when never assigned, because these lists, unlike the host port lists in
     * HardwareInventoryResponse, have no initializer.
     */
    @ApiModelProperty(value = "The management port types the storage system supports")
    public List<ManagementPortType> supportedManagementPorts;

    @ApiModelProperty(value = "The controllers of the storage system")
    public List<DiscoveredController> controllers;
}
