package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates a Volume.
 */
@XmlRootElement
@ApiModel(description = "Creates a Volume.")
public class VolumeCreateRequest {

        /**
         * The identifier of the storage pool from which the volume will be allocated.
         *  Required.
         */
        @ApiModelProperty(required = true, value = "The identifier of the storage pool from which the volume will be allocated.")
        public String poolId;

        /**
         * The user-label to assign to the new volume.  Required
         */
        @ApiModelProperty(required = true, value = "The user-label to assign to the new volume.")
        public String name;

     
        /**
         * Unit of storage for size, defaults to giga bytes
         * Optional
         */
        @ApiModelProperty(required = false, value = "Unit for \"size\", defaults to gb", example = "gb")
        public SizeUnit sizeUnit;
        
        /**
         * How many of the selected sizeUnit you want the volume to be.
         * Required
         */
        @ApiModelProperty(required = true, value = "Number of units (See sizeUnit) to make the volume.")
        public Long size;

    /**
     * Size is in KiB, so 128 means 128 KiB. Zero asks the system for its own default segment size.
     */
    @XmlElement(required = false, defaultValue = "0")
    @ApiModelProperty(required = true, value = "The desired segment size for the new volume in KiB. The supported segment sizes can be found by querying the storage systems capabilities endpoint and inspecting the feature parameter's supported segment sizes (the field is FeatureParameters.supportedSegSizes). A zero value will set a system-specific default value.")
    public Integer segSize = 0;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "")
    public Boolean dataAssuranceEnabled = false;
    
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Set the preferred owning controller. By default this "
            + "field will alternate between available controllers")
    public String owningControllerId;

    /**
     * The meta data associated with volume 
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Optional array of Meta Data tags for the volume.  ")
    public Set<VolumeMetadataItem> metaTags;

    /**
     * No-argument constructor for binding; segSize and dataAssuranceEnabled start at their declared
     * defaults, the other fields stay null until assigned.
     */
    public VolumeCreateRequest() {
        super();
    }

    /**
     * Copies six fields only: owningControllerId and metaTags are not copied and stay null in the
     * new request. A null other throws NullPointerException.
     */
    public VolumeCreateRequest(final VolumeCreateRequest other) {
        this.dataAssuranceEnabled = other.dataAssuranceEnabled;
        this.name = other.name;
        this.poolId = other.poolId;
        this.segSize = other.segSize;
        this.size = other.size;
        this.sizeUnit = other.sizeUnit;
    }

    /**
     * sizeInUnits is boxed into size and counted in sizeUnit, e.g. gb with 10 asks for 10 gb.
     * dataAssuranceEnabled keeps its default of false; owningControllerId and metaTags stay null.
     */
    public VolumeCreateRequest(final String poolId, final String name, final SizeUnit sizeUnit, final long sizeInUnits,
                    final Integer segSize) {
        super();
        this.poolId = poolId;
        this.name = name;
        this.sizeUnit = sizeUnit;
        this.size = sizeInUnits;
        this.segSize = segSize;
    }

    /**
     * Same as the five-argument form, but also sets data assurance, so dataAssuranceEnabled is
     * never null when this constructor is used.
     */
    public VolumeCreateRequest(final String poolId, final String name, final SizeUnit sizeUnit, final long sizeInUnits,
                    final Integer segSize, final boolean daEnabled) {
        super();
        this.poolId = poolId;
        this.name = name;
        this.sizeUnit = sizeUnit;
        this.size = sizeInUnits;
        this.segSize = segSize;
        this.dataAssuranceEnabled = daEnabled;
    }
}
