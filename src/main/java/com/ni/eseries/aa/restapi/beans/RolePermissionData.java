/*
 * Pairs one HTTP method and endpoint path with the roles allowed to call it, plus a visibility
 * flag. An instance is built either by the four-argument constructor or by the no-argument
 * constructor followed by the setters, and the getters feed serialization. The class-level ignore
 * makes Jackson skip the "visible" property that isVisible and setVisible form, in both
 * directions, so the flag is hidden from JSON clients as well as from the API model.
 */
package com.ni.eseries.aa.restapi.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RolePermission is a data transfer object between Role Permission metadata and the view. It can be
 * converted to JSON and consumed by clients.
 */
@JsonIgnoreProperties({
    "visible"
})
@XmlRootElement
@ApiModel(
    description = "Role permissions for an endpoint.")
public class RolePermissionData implements Serializable {
    @ApiModelProperty(
        required = true,
        value = "HTTP method")
    private String httpMethod;

    @ApiModelProperty(
        required = true,
        value = "Endpoint path")
    private String endpoint;

    @ApiModelProperty(
        required = true,
        value = "List of roles allowed to access this endpoint")
    private String[] roles;

    @ApiModelProperty(
        required = false,
        hidden = true,
        value = "Confirms whether the endpoint is visible to the user.")
    private boolean isVisible;

    public RolePermissionData() {}

    // hMethod, eInfo and rolesArray go to httpMethod, endpoint and roles in that order; the array
    // is stored as passed.
    public RolePermissionData(String hMethod, String eInfo, String[] rolesArray, boolean visible) {
        httpMethod = hMethod;
        endpoint = eInfo;
        roles = rolesArray;
        isVisible = visible;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getEndpoint() {
        return endpoint;
    }

    // Returns the stored array itself, so a caller that changes its elements changes this object's
    // roles too.
    public String[] getRoles() {
        return roles;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }
}
