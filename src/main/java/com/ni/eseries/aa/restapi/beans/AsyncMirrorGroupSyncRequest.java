/*
 * Holds a single option for starting a sync of an Async Mirror Group. An omitted value stays
 * false, so deleting the recovery point is never requested unless the client sets this.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Begin synchronization of an Async Mirror Group")
public class AsyncMirrorGroupSyncRequest {
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Delete the recovery point if needed to start the synchronization")
    public boolean deleteRecoveryPointIfNecessary;
}
