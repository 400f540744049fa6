/*
 * Answers a roles query with the calling user's roles and the permission entry for each endpoint,
 * built with the no-argument constructor and the two setters. Both collections stay null until
 * set, and each getter returns the stored collection as it is.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
    description = "API response object that includes current user roles and list of role permissions.")
public class RolesResponse {
    public RolesResponse() {}

    @ApiModelProperty(
        required = true,
        value = "Current user roles")
    Collection<String> userRoles;

    @ApiModelProperty(
        required = true,
        value = "List of endpoints and their role permissions")
    Collection<RolePermissionData> endpoints;

    public Collection<String> getUserRoles() {
        return userRoles;
    }

    public Collection<RolePermissionData> getEndpoints() {
        return endpoints;
    }

    public void setUserRoles(Collection<String> userRoles) {
        this.userRoles = userRoles;
    }

    public void setEndpoints(Collection<RolePermissionData> endpoints) {
        this.endpoints = endpoints;
    }
}
