/*
 * Request body for setting one of two storage system passwords, with the current admin password as
 * optional proof and adminPassword choosing which password is set.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Set the admin (read/write) or monitor (read only) password of the storage system")
public class PasswordSetRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The current admin password")
    public String currentAdminPassword;

    /**
     * A primitive, so an omitted element leaves it false and the request targets the read only
     * password.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "True to set the admin password, false to set the read only password")
    public boolean adminPassword;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The new password")
    public String newPassword;

    /**
     * No-arg constructor for JAXB binding.
     */
    public PasswordSetRequest() {
    }

    /**
     * Sets all three fields in one step, for callers that build a request in code.
     */
    public PasswordSetRequest(String currentAdminPassword, boolean adminPassword, String newPassword) {
        this.currentAdminPassword = currentAdminPassword;
        this.adminPassword = adminPassword;
        this.newPassword = newPassword;
    }
}
