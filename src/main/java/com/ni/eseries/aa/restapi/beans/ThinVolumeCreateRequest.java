/*
 * Collects the parameters for creating a thin volume on a disk pool as public fields that the
 * caller reads directly. The sizes are three longs, all counted in the single sizeUnit: the
 * host-visible size, the starting repository size and the repository's growth limit. Optional
 * settings either carry an initializer or are boxed, so that null marks a value that was not
 * given.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.ThinVolumeRepositoryExpansionPolicy;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Create a thin volume")
public class ThinVolumeCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The disk pool to create the thin volume on")
    public String poolId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the new thin volume")
    public String name;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The unit of the sizes below")
    public SizeUnit sizeUnit;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The virtual (host visible) size of the thin volume")
    public long virtualSize;

    /**
     * Expressed in sizeUnit like the other two sizes, so the 256 GiB ceiling becomes a different
     * count for each unit.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The initial size of the repository volume (256 GiB at most)")
    public long repositorySize;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The size the repository volume may grow to")
    public long maximumRepositorySize;

    /**
     * Initialized so that an omitted policy yields automatic growth instead of null.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "How the repository grows")
    public ThinVolumeRepositoryExpansionPolicy expansionPolicy = ThinVolumeRepositoryExpansionPolicy.automatic;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization (percent) that raises an alert; 95 when left out")
    public Integer growthAlertThreshold;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The controller to own the volume; chosen to balance the controllers when left out")
    public String owningControllerId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "False to turn off cache read-ahead")
    public Boolean cacheReadAhead;

    /**
     * Primitive, so leaving it out gives false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable data assurance (T10 PI)")
    public boolean dataAssuranceEnabled;

    /**
     * Boxed, so null stays distinct from an explicit false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to map the new volume to the default host group")
    public Boolean createDefaultMapping;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Metadata tags of the volume")
    public Set<VolumeMetadataItem> metaTags;

    /**
     * No-arg constructor for JAXB binding.
     */
    public ThinVolumeCreateRequest() {
    }

    /**
     * Sets only the two identifying fields; sizeUnit stays null and the three sizes stay 0 until
     * the caller assigns them.
     */
    public ThinVolumeCreateRequest(String poolId, String name) {
        this.poolId = poolId;
        this.name = name;
    }
}
