/*
 * Request body for one update of a remote volume mirror, whose kind is set by updateType and which
 * is addressed by its local and remote volume. The remaining fields apply only to certain kinds:
 * role and forceRoleChange to a role change, and writeMode, priority and autoResync to a parameter
 * update.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.RemoteVolumeMirrorUpdateType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Updates a Remote Volume Mirror")
public class RemoteVolumeMirrorUpdateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The kind of update")
    public RemoteVolumeMirrorUpdateType updateType;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The local (base) volume of the mirror")
    public String baseVolumeId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The remote volume of the mirror")
    public String remoteVolumeId;

    /**
     * These are primitives, so a field the request omits reads as 0 or false and cannot be told
     * apart from a value sent as 0 or false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new role, for a roleChange update")
    public int role;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Force the role change, for a roleChange update")
    public boolean forceRoleChange;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The write mode, for an updateParams update")
    public int writeMode;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The synchronization priority, for an updateParams update")
    public int priority;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to resynchronize automatically, for an updateParams update")
    public boolean autoResync;
}
