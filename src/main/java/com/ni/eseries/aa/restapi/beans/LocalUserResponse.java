/*
 * Response describing one local user: the name, whether a password is set and the roles held.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A local user.")
public class LocalUserResponse {

    @ApiModelProperty(required = true, value = "The name of the local user")
    private String userName;

    /**
     * A primitive, false until set.
     */
    @ApiModelProperty(required = true, value = "True if the user has a password")
    private boolean passwordSet;

    /**
     * The setter keeps the caller's list itself, so later changes to that list show in the
     * response; getRoles returns null if setRoles was never called.
     */
    @ApiModelProperty(required = true, value = "The roles of the user")
    private List<String> roles;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
