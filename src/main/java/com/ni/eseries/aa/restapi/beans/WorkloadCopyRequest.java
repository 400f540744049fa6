/*
 * Request body naming a workload's copy and whether volume tags move to it; both fields are public
 * and bound directly, without accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Copies a workload and names it with the given name")
public class WorkloadCopyRequest {
    
    @ApiModelProperty(value = "Name of the new workload.", required = true)
    public String newWorkloadName;
    
    /**
     * Primitive defaulting to false, so leaving it out keeps volume tags where they are.
     */
    @ApiModelProperty(value = "If true, volumes tagged to the old workload will be moved to be tagged to the new workload", required = false)
    public boolean changeVolumeTags = false;
}
