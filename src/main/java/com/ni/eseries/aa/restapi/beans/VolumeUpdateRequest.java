/*
 * Binds a partial update of one volume, with one optional public field per setting, so a request
 * may carry any subset of them.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.VolumeMediaScanParams;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Update a volume")
public class VolumeUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new name of the volume")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The cache settings of the volume")
    public VolumeCacheSettings cacheSettings;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The media scan settings of the volume")
    public VolumeMediaScanParams scanSettings;

    /**
     * Boxed rather than primitive so that three states survive binding: true and false each ask
     * for a change, and an absent value leaves flash cache membership as it is.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to add the volume to the flash cache, false to remove it")
    public Boolean flashCache;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The controller to own the volume")
    public String owningControllerId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Metadata tags of the volume")
    public Set<VolumeMetadataItem> metaTags;
}
