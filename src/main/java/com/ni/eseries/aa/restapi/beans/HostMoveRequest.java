/*
 * Carries the single target group for moving a host. Because the field is optional, a request with
 * no group id can mean leaving every group.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Move a Host under a different HostGroup")
public class HostMoveRequest {

    @XmlElement(required = false)
    @ApiModelProperty(value = "The host group to move the host to; null moves it out of any group")
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
