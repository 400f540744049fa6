/*
 * Body for updating a host port or initiator named by portRef. Every other field is optional and
 * null when omitted.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Update a HostPort")
public class HostPortUpdateRequest {

    @ApiModelProperty(required = true, value = "The ref/id of the HostPort or Initiator")
    public String portRef;

    /**
     * Naming a different host here moves the port to that owner.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new owning host.")
    public String hostRef;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The host port identifier such as the iSCSI IQN or fibre channel WWN")
    public String port;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The user-label for the host port")
    public String label;

    /**
     * Sent only when host-side CHAP is enabled; otherwise it stays null.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Required password if host-side CHAP is enabled")
    public String iscsiChapSecret;
}
