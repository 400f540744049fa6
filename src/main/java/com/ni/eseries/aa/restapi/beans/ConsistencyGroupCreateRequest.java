/*
 * Request bean for creating a consistency group, holding its label and four optional settings:
 * warning threshold, snapshot auto-delete limit, repository-full policy and rollback priority.
 * Field initializers supply the defaults. The no-argument and one-argument constructors both start
 * from them, while the five-argument constructor replaces every one.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.PITRepositoryFullPolicy;
import devmgr.api.symbol.RollbackPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Used to create a consistency group")
public class ConsistencyGroupCreateRequest {

    /**
     * Only name is required. Optional fields left out keep their declared defaults.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The user-label to assign to the new consistency group")
    public String name;

    /**
     * The 1 to 100 range is only declared for the API description; no code here rejects a value
     * outside it.
     */
    @XmlElement(required = false, defaultValue = "75")
    @ApiModelProperty(required = false,
            allowableValues = "range[1, 100]",
            value = "The full warning threshold percent")
    public Integer fullWarnThresholdPercent = 75;

    /**
     * Likewise, the 0 to 32 range is not enforced here.
     */
    @XmlElement(required = false, defaultValue = "32")
    @ApiModelProperty(required = false,
            value = "The auto-delete threshold. Automatically delete snapshots after this many.",
            allowableValues = "range[0,32]")
    public Integer autoDeleteThreshold = 32;

    @XmlElement(required = false, defaultValue = "purgepit")
    @ApiModelProperty(required = false, value = "The repository full policy.")
    public PITRepositoryFullPolicy repositoryFullPolicy = PITRepositoryFullPolicy.purgepit;

    @XmlElement(required = false, defaultValue = "medium")
    @ApiModelProperty(required = false, value = "Roll-back priority")
    public RollbackPriority rollbackPriority = RollbackPriority.medium;

    /**
     * Needed by the XML and JSON binding, which creates the object empty and then sets its fields.
     */
    public ConsistencyGroupCreateRequest() {
    }

    /**
     * Leaves every optional field at its default.
     */
    public ConsistencyGroupCreateRequest(String name) {
        this.name = name;
    }

    /**
     * Every argument is assigned as given, so passing null for an optional value clears its
     * default rather than keeping it.
     */
    public ConsistencyGroupCreateRequest(String name, Integer fullWarnThresholdPercent, Integer autoDeleteThreshold,
                                         PITRepositoryFullPolicy repositoryFullPolicy, RollbackPriority rollbackPriority) {
        this.name = name;
        this.fullWarnThresholdPercent = fullWarnThresholdPercent;
        this.autoDeleteThreshold = autoDeleteThreshold;
        this.repositoryFullPolicy = repositoryFullPolicy;
        this.rollbackPriority = rollbackPriority;
    }
}
