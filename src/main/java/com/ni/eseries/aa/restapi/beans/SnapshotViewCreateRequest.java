/*
 * Collects the inputs for creating a snapshot view on one snapshot image, as public fields the
 * caller reads directly. Two of them are primitives with initializers, so a body that leaves them
 * out yields those defaults rather than zero.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.PITViewAccessMode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates a Snapshot Volume (PiT View).")
public class SnapshotViewCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The snapshot image (PiT) the view is created for")
    public String snapshotImageId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the new snapshot volume")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The access mode of the view")
    public PITViewAccessMode viewMode;

    /**
     * The field initializer supplies the default: a request without this field gives 20, meaning a
     * repository sized at 20 percent of the base volume.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The size of the repository in relation to the size of the base volume, for a read/write view")
    public double repositoryPercentage = 20;

    /**
     * Initialized to 80 so an omitted value still yields a threshold; being an int, it can never
     * be null.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization warning threshold, as a percentage of the repository volume capacity")
    public int fullThreshold = 80;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The storage pool on which to allocate the repository volume; ignored if a repositoryCandidate is provided")
    public String repositoryPoolId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Allows a repository candidate to be manually specified; by default the best candidate is selected")
    public ConcatVolumeCandidate repositoryCandidate;
}
