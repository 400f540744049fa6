/*
 * Holds the list of SAML roles sent as a request payload, and compares requests by value. Two
 * requests are equal when their role lists hold equal roles in the same order.
 */
package com.ni.eseries.aa.restapi.beans.saml;

import com.ni.eseries.aa.devicemgt.model.saml.SamlRole;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Payload to map roles to an identity provider")
public class SamlRolesRequest {
	@ApiModelProperty(value = "SAML role configuration", required = true)
	private List<SamlRole> roles = null;

	public List<SamlRole> getRoles() {
		return roles;
	}

	public void setRoles(List<SamlRole> roles) {
		this.roles = roles;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SamlRolesRequest samlRolesRequest = (SamlRolesRequest) o;
		// Objects.equals treats two null role lists as equal and otherwise defers to the list's
		// own equals.
		return Objects.equals(roles, samlRolesRequest.roles);
	}

	@Override
	public int hashCode() {
		return Objects.hash(roles);
	}
}
