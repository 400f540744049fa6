/*
 * Describes one stored support artifact for listings: its identifier, its byte size and its
 * creation time.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel(description = "A single support artifact.")
public class SupportArtifact {

    @ApiModelProperty(required = true, value = "The identifier used to retrieve or delete the artifact")
    private String identifier;

    /**
     * A primitive long, so it reads as 0 when it has never been set.
     */
    @ApiModelProperty(required = true, value = "The size of the artifact in bytes")
    private long size;

    /**
     * Not required, so it may be null, unlike size, which always has a value.
     */
    @ApiModelProperty(value = "The time the artifact was created")
    private Date timestamp;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
