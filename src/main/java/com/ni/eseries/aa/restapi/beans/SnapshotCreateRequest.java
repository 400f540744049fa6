package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A request object for creating a Snapshot.
 * <p>
 * Creates a Snapshot (PiT) within the specified Snapshot Group (PiT Group).
 */
@XmlRootElement
@ApiModel(
    description = "Creates a Snapshot (PiT) within the specified Snapshot Group (PiT Group).")
public class SnapshotCreateRequest {

    @ApiModelProperty(
        required = true,
        value = "The identifier of the snapshot group for the new snapshot image.")
    public String groupId;

    /**
     * A null groupId prints as groupId='null' and an empty one as groupId=''.
     */
    @Override
    public String toString() {
        return "SnapshotCreateRequest{" +
            "groupId='" + groupId + '\'' +
            '}';
    }

    /**
     * No-arg form for deserializers; groupId stays null until set.
     */
    public SnapshotCreateRequest() {
        super();
    }

    public SnapshotCreateRequest(String groupId) {
        super();
        this.groupId = groupId;
    }
}
