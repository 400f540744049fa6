/*
 * One password change within a LocalUserRequest: which user to change and the password to give
 * them. Both elements are required by the JAXB and Swagger metadata, but the setters accept null
 * without any check.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A new password for a local user.")
public class LocalUserPasswordRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the local user")
    private String userName;

    /**
     * Kept exactly as given in the request body.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The new password of the user")
    private String newPassword;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
