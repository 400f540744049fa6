/*
 * Carries the replacement attribute list for an existing workload. This bean holds no id or name,
 * so the target workload must come from outside it.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The attributes given replace all current attributes of the workload.
 */
@XmlRootElement
@ApiModel(description = "Modify an existing workload")
public class WorkloadUpdateRequest {

    /**
     * Defaults to an empty list, so an omitted element arrives as empty rather than null.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The new attributes of the workload")
    private List<WorkloadAttribute> workloadAttributes = new ArrayList<>();

    public List<WorkloadAttribute> getWorkloadAttributes() {
        return workloadAttributes;
    }

    public void setWorkloadAttributes(List<WorkloadAttribute> workloadAttributes) {
        this.workloadAttributes = workloadAttributes;
    }
}
