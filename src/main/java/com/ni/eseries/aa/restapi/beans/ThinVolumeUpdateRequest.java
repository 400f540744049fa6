/*
 * Carries a partial update of a thin volume in public fields, all reference types, so each null
 * field leaves the matching setting as it is. Cache changes are grouped in a nested
 * ThinVolumeCacheSettings object rather than in flat switches.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.ThinVolumeRepositoryExpansionPolicy;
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
@ApiModel(description = "Update a thin volume")
public class ThinVolumeUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new name of the thin volume")
    public String name;

    /**
     * Has no initializer, unlike the create request, so an omitted policy stays null and is not
     * reset to automatic.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "How the repository grows")
    public ThinVolumeRepositoryExpansionPolicy expansionPolicy;

    /**
     * Integer, so null (keep) differs from any percentage value.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization (percent) that raises an alert")
    public Integer growthAlertThreshold;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to add the volume to the flash cache, false to remove it")
    public Boolean flashCache;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The cache settings of the volume")
    public ThinVolumeCacheSettings cacheSettings;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The media scan settings of the repository volume")
    public VolumeMediaScanParams scanSettings;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The controller to own the volume")
    public String owningControllerId;

    /**
     * Null leaves the tags alone; an empty set is a different, non-null value.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Metadata tags of the volume")
    public Set<VolumeMetadataItem> metaTags;
}
