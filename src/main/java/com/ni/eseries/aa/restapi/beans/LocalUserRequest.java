/*
 * Request to change the passwords of one or more local users, authorized by the current admin
 * password, with one LocalUserPasswordRequest per change.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Change the passwords of local users.")
public class LocalUserRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The current admin password")
    private String currentAdminPassword;

    /**
     * Starts as an empty list, so getUpdates returns an empty list rather than null when the
     * element is absent, unless setUpdates was given null.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The password changes")
    private List<LocalUserPasswordRequest> updates = new ArrayList<>();

    public String getCurrentAdminPassword() {
        return currentAdminPassword;
    }

    public void setCurrentAdminPassword(String currentAdminPassword) {
        this.currentAdminPassword = currentAdminPassword;
    }

    public List<LocalUserPasswordRequest> getUpdates() {
        return updates;
    }

    public void setUpdates(List<LocalUserPasswordRequest> updates) {
        this.updates = updates;
    }
}
