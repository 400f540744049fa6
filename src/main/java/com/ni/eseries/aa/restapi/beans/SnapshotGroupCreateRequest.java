/*
 * Carries the input for creating a snapshot group on a volume or thin volume: a required base id
 * and name, repository sizing and policy fields that have built-in defaults, an optional
 * repository pool or candidate, and an optional schedule for taking snapshot images automatically.
 * The fields are public and bound directly, and toString is the only method.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.PITRepositoryFullPolicy;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A request object for creating a Snapshot Group.
 * <p>
 * Creates a Snapshot Group (PiT Group).
 */
@XmlRootElement
@ApiModel(
    description = "Creates a Snapshot Group (PiT Group).")
public class SnapshotGroupCreateRequest {

    @ApiModelProperty(
        required = true,
        value = "The identifier of the volume or thin volume to use as the base for the new snapshot group.")
    public String baseMappableObjectId;

    @ApiModelProperty(
        required = true,
        value = "The name of the new snapshot group.")
    public String name;

    /**
     * An omitted field keeps its annotated default (20, 80, 30, purgepit). Example: 20 on a 500 GiB
     * base volume means a 100 GiB repository.
     */
    @ApiModelProperty(
        required = false,
        value = "The size of the repository in relation to the size of the base volume.")
    @XmlElement(
        required = false,
        defaultValue = "20")
    public Double repositoryPercentage = 20d;

    /**
     * A percentage of repository capacity: with the default 80 and a 100 GiB repository, the
     * warning point is 80 GiB used.
     */
    @XmlElement(
        required = false,
        defaultValue = "80")
    @ApiModelProperty(
        required = false,
        value = "The repository utilization warning threshold, as a percentage of the repository volume capacity.")
    public Integer warningThreshold = 80;

    /**
     * With the default of 30, creating a 31st image deletes the oldest so that 30 remain; 0 turns
     * automatic deletion off, and a consistency group setting overrides this value.
     */
    @XmlElement(
        required = false,
        defaultValue = "30")
    @ApiModelProperty(
        required = false,
        value = "The automatic deletion indicator. If non-zero, the oldest snapshot image will be automatically deleted when creating a new snapshot image to keep the total number of snapshot images limited to the number specified. This value is overridden by the consistency group setting if this snapshot group is associated with a consistency group.")
    public Integer autoDeleteLimit = 30;

    @XmlElement(
        required = false,
        defaultValue = "purgepit")
    @ApiModelProperty(
        required = false,
        value = "The behavior on when the data repository becomes full. This value is overridden by consistency group setting if this snapshot group is associated with a consistency group.")
    public PITRepositoryFullPolicy fullPolicy = PITRepositoryFullPolicy.purgepit;

    /**
     * Both this field and repositoryCandidate are optional; per the model text, a supplied
     * candidate takes precedence over this pool.
     */
    @ApiModelProperty(
        required = false,
        value = "The identifier  of the storage pool on which to allocate the repository volume. Ignored if a "
            + "repositoryCandidate is provided.")
    @XmlElement(
        required = false)
    public String storagePoolId;

    @ApiModelProperty(
        required = false,
        value = "Allows a repository candidate to be manually specified for use in the creation. "
            + "By default, the best candidate will be selected.")
    @XmlElement(
        required = false)
    public ConcatVolumeCandidate repositoryCandidate;

    /**
     * Reuses ScheduleCreateRequest, so the same required schedule fields apply when a schedule is
     * nested here.
     */
    @ApiModelProperty(
        required = false,
        value = "An optional schedule  to be used to automatically create snapshot images.")
    @XmlElement(
        required = false)
    public ScheduleCreateRequest schedule;


    @Override
    public String toString() {
        // Lists the name and the four defaulted settings only; baseMappableObjectId,
        // storagePoolId, repositoryCandidate and schedule are left out of the text.
        return "SnapshotGroupCreateRequest{" +
            "name='" + name + '\'' +
            ", repositoryPercentage=" + repositoryPercentage +
            ", warningThreshold=" + warningThreshold +
            ", autoDeleteLimit=" + autoDeleteLimit +
            ", fullPolicy=" + fullPolicy +
            '}';
    }
}
