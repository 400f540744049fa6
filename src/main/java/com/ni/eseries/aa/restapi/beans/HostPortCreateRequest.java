/*
 * Body for creating a host port from an interface type, a port identifier, a label and an optional
 * CHAP secret. It offers a no-arg constructor for binding and two convenience constructors that
 * differ only in the secret.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.IOInterfaceType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates a Host Port in the Storage System")
public class HostPortCreateRequest {
    @ApiModelProperty(required = true, value = "The type of host port to create.")
    public IOInterfaceType type;

    @ApiModelProperty(required = true, value = "The host port identifier such as the iSCSI IQN or fibre channel WWN")
    public String port;

    @ApiModelProperty(required = true, value = "The user-label for the host port")
    public String label;

    /**
     * Stays null unless the four-argument constructor or a direct assignment sets it.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Required password if host-side CHAP is enabled")
    public String iscsiChapSecret;

    public HostPortCreateRequest() {
    }

    /**
     * Leaves iscsiChapSecret null, for ports without host-side CHAP.
     */
    public HostPortCreateRequest(IOInterfaceType type, String port, String label) {
        this.type = type;
        this.port = port;
        this.label = label;
    }

    public HostPortCreateRequest(IOInterfaceType type, String port, String label, String iscsiChapSecret) {
        this.type = type;
        this.port = port;
        this.label = label;
        this.iscsiChapSecret = iscsiChapSecret;
    }
}
