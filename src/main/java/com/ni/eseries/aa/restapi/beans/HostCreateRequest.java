/*
 * Carries what a client sends to create a host: its name, an optional host type, an optional group
 * to place it in, and host ports to create with it. Only the name is marked required. The bean
 * stores values as given and checks nothing.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.HostType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates a Host in the Storage System")
public class HostCreateRequest {

    /**
     * The stated length and no-space limits are not checked in this class, so a longer name passes
     * through unchanged.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the host (30 characters or less, no spaces)")
    private String name;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The host type; the storage system default when left out")
    private HostType hostType;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The host group to put the host in")
    private String groupId;

    /**
     * Each element is a HostPortCreateRequest, the same type HostUpdateRequest uses for ports to
     * add.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The host ports to create with the host")
    private List<HostPortCreateRequest> ports;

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
}
