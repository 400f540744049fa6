/*
 * Response describing one member volume of a snapshot consistency group. It carries the ids tying
 * the member to its group, base volume and snapshot group, the snapshot group's repository
 * settings, and counts of repository volumes, snapshots and snapshot volumes. All fields are
 * public and marked required in the Swagger model.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A member volume of a consistency group")
public class PITCGMember {
    @ApiModelProperty(required = true, value = "The consistency group")
    public String consistencyGroupId;

    @ApiModelProperty(required = true, value = "The member (base) volume")
    public String volumeId;

    @ApiModelProperty(required = true, value = "The world wide name of the member volume")
    public String volumeWwn;

    @ApiModelProperty(required = true, value = "The name of the member volume")
    public String baseVolumeName;

    @ApiModelProperty(required = true, value = "The snapshot group of the member")
    public String pitGroupId;

    @ApiModelProperty(required = true, value = "The repository volume of the snapshot group")
    public String repositoryVolume;

    /**
     * These are primitives, so any field left unset reads as 0 or false.
     */
    @ApiModelProperty(required = true, value = "The cluster size of the snapshot group")
    public int clusterSize;

    /**
     * Read against the two repository capacities below: a threshold of 75 with a total of 400 is
     * reached when used capacity hits 300.
     */
    @ApiModelProperty(required = true, value = "The repository fill percentage that raises a warning")
    public int fullWarnThreshold;

    @ApiModelProperty(required = true, value = "The number of snapshots kept before the oldest is deleted")
    public int autoDeleteLimit;

    @ApiModelProperty(required = true, value = "True if the oldest snapshots are deleted automatically")
    public boolean autoDeleteSnapshots;

    /**
     * Capacities are long, so values above 2,147,483,647 fit, which an int could not hold.
     */
    @ApiModelProperty(required = true, value = "The capacity of the repository volumes")
    public long totalRepositoryCapacity;

    @ApiModelProperty(required = true, value = "The number of repository volumes")
    public int totalRepositoryVolumes;

    @ApiModelProperty(required = true, value = "The repository capacity used by the snapshots")
    public long usedRepositoryCapacity;

    @ApiModelProperty(required = true, value = "The number of snapshots of the member")
    public int totalSnapshotImages;

    @ApiModelProperty(required = true, value = "The number of snapshot volumes of the member")
    public int totalSnapshotVolumes;
}
