/*
 * Request bean for creating views of a consistency group's snapshots by hand. It carries a view
 * name, one snapshot sequence number, and a list of per-snapshot view requests tied together by
 * that number.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class CreateCGSnapshotViewManualRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "")
    public String name;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The sequence number of the PITs to create Views for. All provided " +
            "PITs/Snapshots must have a matching sequenceNumber")
    public Long pitSequenceNumber;

    /**
     * No initializer, so the list is null until bound or assigned.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "A list of Snapshots to include in the view.")
    public List<CGSnapshotViewRequest> requests;
}
