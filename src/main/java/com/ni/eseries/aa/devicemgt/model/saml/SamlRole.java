/*
 * Holds one rule tying an assertion attribute name and a pattern string to a list of Role values.
 * The pattern is kept as plain text and is never compiled or checked here. Equality and hashing
 * are by value over all three fields.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import devmgr.api.model.ldap.Role;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Maps an assertion attribute to roles: a user whose attribute has a value matching the pattern
 * (case-insensitive) gets the roles.
 */
@ApiModel(description = "A mapping of a SAML attribute value to roles.")
public class SamlRole {
    @ApiModelProperty(required = true, value = "The name of the assertion attribute.")
    private String attribute;

    /**
     * Stored as given, so an invalid expression only surfaces in whatever code applies it.
     */
    @ApiModelProperty(required = true, value = "A regular expression the attribute value must match.")
    private String match;

    /**
     * Starts empty; an empty list means a match grants no roles.
     */
    @ApiModelProperty(required = true, value = "The roles granted on a match.")
    private List<Role> roles = new ArrayList<>();

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public List<Role> getRoles() {
        return roles;
    }

    /**
     * Replaces the list object, so lists obtained earlier from getRoles are cut off.
     */
    public void setRoles(List<Role> roles) {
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
        // The pattern text is compared, so two patterns that accept the same values but are
        // spelled differently make the roles unequal.
        SamlRole that = (SamlRole) o;
        return Objects.equals(attribute, that.attribute) && Objects.equals(match, that.match)
                && Objects.equals(roles, that.roles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attribute, match, roles);
    }
}
