/*
 * Data holder for a Fibre SCSI remote connection. It adds a port id, a node name and a remote
 * HostInterfacePort to the fields it inherits from ScsiRemoteConnection. It implements
 * Serializable so instances can go through Java serialization.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.model.HostInterfacePort;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Represents Fibre SCSI remote connection.
 */
@ApiModel(description = "")
public class FibreRemoteConnection extends ScsiRemoteConnection implements Serializable {

    /**
     * The fields are package-private and reached through the getters and setters below; the
     * Swagger annotations mark each one as required in the generated model.
     */
    @ApiModelProperty(required = true, value = "")
    int portId;

    @ApiModelProperty(required = true, value = "")
    String nodeName;

    @ApiModelProperty(required = true, value = "")
    HostInterfacePort remotePort;

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public HostInterfacePort getRemotePort() {
        return remotePort;
    }

    /**
     * Stores the reference as given; the port object is not copied.
     */
    public void setRemotePort(HostInterfacePort remotePort) {
        this.remotePort = remotePort;
    }
}
