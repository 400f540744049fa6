/*
 * Request body for updating a snapshot view; both public fields are optional and stay null when
 * the client omits them.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
        description = "Updates a Snapshot (PiT) View."
)
public class SnapshotViewUpdateRequest {

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The name of the new snapshot volume.")
    public String name;

    /**
     * Integer rather than int, so an omitted threshold is null, not zero.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization warning threshold percentage.")
    public Integer fullThreshold;

}
