/*
 * Request bean naming the size a volume should have after expansion, as a count of sizeUnit units;
 * both fields are public and can be filled by the two-argument constructor or directly.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Expands a Volume.
 */
@XmlRootElement
@ApiModel(description = "Expands a Volume.")
public class VolumeExpansionRequest {
    /**
     * Unit of storage for expansionSize.
     */
    @ApiModelProperty(required = true, value = "Unit for \"expansionSize\"")
    public SizeUnit sizeUnit;

    /**
     * How big the volume is after it is expanded
     */
    @ApiModelProperty(required = true, value = "Number of units (See sizeUnit) to make the volume (must be greater than the current capacity).")
    public Long expansionSize;

    public VolumeExpansionRequest(final SizeUnit sizeUnit, final Long expansionSize) {
        super();
        this.sizeUnit = sizeUnit;
        this.expansionSize = expansionSize;
    }

    /**
     * No-argument constructor for binding; both fields stay null until assigned.
     */
    public VolumeExpansionRequest() {
        super();
    }
}
