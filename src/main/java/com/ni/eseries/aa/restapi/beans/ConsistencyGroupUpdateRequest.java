/*
 * Request bean for changing a consistency group, with the same five settings as creation but none
 * required and none defaulted. Every field starts null, so a request lists only the values a
 * caller supplied. An absent value stays distinguishable from a set one.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.PITRepositoryFullPolicy;
import devmgr.api.symbol.RollbackPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Updates a consistency group")
public class ConsistencyGroupUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The user-label to assign to the new consistency group")
    public String name;

    /**
     * Boxed rather than primitive, so an omitted threshold is null instead of zero.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The full warning threshold percent")
    public Integer fullWarnThresholdPercent;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The auto-delete threshold. Automatically delete snapshots after this many.")
    public Integer autoDeleteThreshold;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository full policy.")
    public PITRepositoryFullPolicy repositoryFullPolicy;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Roll-back priority")
    public RollbackPriority rollbackPriority;

    /**
     * Stores each argument as given; null arguments leave those fields null.
     */
    public ConsistencyGroupUpdateRequest(String name, Integer fullWarnThresholdPercent, Integer autoDeleteThreshold, PITRepositoryFullPolicy repositoryFullPolicy, RollbackPriority rollbackPriority) {
        this.name = name;
        this.fullWarnThresholdPercent = fullWarnThresholdPercent;
        this.autoDeleteThreshold = autoDeleteThreshold;
        this.repositoryFullPolicy = repositoryFullPolicy;
        this.rollbackPriority = rollbackPriority;
    }

    public ConsistencyGroupUpdateRequest() {
    }
}
