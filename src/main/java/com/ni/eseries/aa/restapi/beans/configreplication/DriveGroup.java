/*
 * Describes a labelled set of drives, given by location, with its security type and whether
 * reserved space is allocated on those drives during volume creation. PoolConfig extends it to add
 * pool settings. It is a mutable bean whose setters store values as given. The drives list is kept
 * by reference and is not checked for duplicates or emptiness.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "A logical grouping of drives")
public class DriveGroup {

    @ApiModelProperty(required = true, value = "List of drives")
    private List<DriveLocation> drives;

    @ApiModelProperty(required = true, value = "A unique label")
    private String label;

    @ApiModelProperty(required = true, value = "The type of security used during creation")
    private DriveGroupSecurityType securityType;

    /**
     * A primitive, so it reads false when it is never set.
     */
    @ApiModelProperty(required = true, value = "Indicates whether reserved space is allocated on the drives during volume creation")
    private boolean reservedSpaceAllocated;

    public List<DriveLocation> getDrives() {
        return drives;
    }

    public void setDrives(List<DriveLocation> drives) {
        this.drives = drives;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DriveGroupSecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(DriveGroupSecurityType securityType) {
        this.securityType = securityType;
    }

    public boolean isReservedSpaceAllocated() {
        return reservedSpaceAllocated;
    }

    public void setReservedSpaceAllocated(boolean allocateReservedSpace) {
        this.reservedSpaceAllocated = allocateReservedSpace;
    }
}
