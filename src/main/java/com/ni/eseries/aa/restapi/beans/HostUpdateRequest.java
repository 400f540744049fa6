/*
 * Carries a partial update of a host: a new name, host type and group, plus three port lists that
 * add new ports, change existing ones and remove ports by id. Adding and changing use separate
 * request types, HostPortCreateRequest and HostPortUpdateRequest, while removal needs only ids.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.HostType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Updates a Host in the Storage System")
public class HostUpdateRequest {

    /**
     * The same naming limit as in HostCreateRequest applies, and it is also unchecked here.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The new name of the host (30 characters or less, no spaces)")
    private String name;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The new host type")
    private HostType hostType;

    /**
     * Follows the null-keeps-current rule. Unlike in HostMoveRequest, a null value here cannot
     * express moving the host out of its group.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The host group to move the host to")
    private String groupId;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Host ports to add")
    private List<HostPortCreateRequest> ports;

    /**
     * The bean does not stop one port id from appearing in both portsToUpdate and portsToRemove,
     * and it gives the three port lists no order among themselves.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Host ports to change")
    private List<HostPortUpdateRequest> portsToUpdate;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The ids of host ports to remove")
    private List<String> portsToRemove;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HostType getHostType() {
        return hostType;
    }

    public void setHostType(HostType hostType) {
        this.hostType = hostType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<HostPortCreateRequest> getPorts() {
        return ports;
    }

    public void setPorts(List<HostPortCreateRequest> ports) {
        this.ports = ports;
    }

    public List<HostPortUpdateRequest> getPortsToUpdate() {
        return portsToUpdate;
    }

    public void setPortsToUpdate(List<HostPortUpdateRequest> portsToUpdate) {
        this.portsToUpdate = portsToUpdate;
    }

    public List<String> getPortsToRemove() {
        return portsToRemove;
    }

    public void setPortsToRemove(List<String> portsToRemove) {
        this.portsToRemove = portsToRemove;
    }
}
