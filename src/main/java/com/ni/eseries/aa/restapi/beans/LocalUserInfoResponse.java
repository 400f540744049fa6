/*
 * Response reporting whether the admin password is set and the minimum length for local user
 * passwords, through plain getters and setters.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Information about the local users.")
public class LocalUserInfoResponse {

    /**
     * A primitive, so a response whose setter was never called reports false.
     */
    @ApiModelProperty(required = true, value = "True if the admin password is set")
    private boolean adminPasswordSet;

    /**
     * Likewise reads 0 unless set.
     */
    @ApiModelProperty(required = true, value = "The minimum length of a local user password")
    private int minimumPasswordLength;

    public boolean isAdminPasswordSet() {
        return adminPasswordSet;
    }

    public void setAdminPasswordSet(boolean adminPasswordSet) {
        this.adminPasswordSet = adminPasswordSet;
    }

    public int getMinimumPasswordLength() {
        return minimumPasswordLength;
    }

    public void setMinimumPasswordLength(int minimumPasswordLength) {
        this.minimumPasswordLength = minimumPasswordLength;
    }
}
