/*
 * Names the storage system parts whose locate lights to turn on. Parts are selected by tray, drive
 * channel, drive, pool or volume, or the whole system is selected.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Every field is optional; only the components named are identified.
 */
@XmlRootElement
@ApiModel(description = "Start identification (locate lights) of storage system components")
public class IdentificationRequest {
    /**
     * A boxed Boolean, so an absent value leaves null, which is distinct from an explicit false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to identify the storage system itself")
    public Boolean storageSystem;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The references of the trays to identify")
    public List<String> trays;

    /**
     * Channels are given as integer ids, while trays and drives use string references.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The ids of the drive channels to identify")
    public List<Integer> channels;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The references of the drives to identify")
    public List<String> drives;

    /**
     * Pools and volumes select components indirectly, through the drives they use.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The ids of the pools whose drives to identify")
    public List<String> pools;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The references of the volumes whose drives to identify")
    public List<String> volumes;
}
