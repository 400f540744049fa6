/*
 * Carries the name and attribute list for a new workload, bound from the request body by JAXB
 * through its getters and setters.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Create a workload")
public class WorkloadCreateRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the new workload")
    private String name;

    /**
     * Starts as an empty list, so a body without attributes yields an empty list rather than null;
     * only the constructor or the setter can put null here.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The attributes of the workload")
    private List<WorkloadAttribute> workloadAttributes = new ArrayList<>();

    /**
     * No-arg constructor for JAXB binding.
     */
    public WorkloadCreateRequest() {
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through this
     * request.
     */
    public WorkloadCreateRequest(String name, List<WorkloadAttribute> workloadAttributes) {
        this.name = name;
        this.workloadAttributes = workloadAttributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WorkloadAttribute> getWorkloadAttributes() {
        return workloadAttributes;
    }

    public void setWorkloadAttributes(List<WorkloadAttribute> workloadAttributes) {
        this.workloadAttributes = workloadAttributes;
    }
}
