/*
 * Describes one identity provider with its endpoints, supported name id formats, signing
 * certificates and the SamlRole mappings that turn its assertion attributes into roles. It is a
 * plain bean for the REST API. The three lists start empty, and signingCertificates and roles can
 * also be replaced whole. Equality covers all seven fields.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An identity provider as read from its metadata, with the role mappings set for it.
 */
@ApiModel(description = "SAML identity provider information.")
public class SamlIdentityProvider {
    /**
     * Set by the caller, and not generated or checked here; equality compares it like any other
     * field.
     */
    @ApiModelProperty(required = true, value = "The identity provider id.")
    private String id;

    @ApiModelProperty(required = true, value = "The SAML entity id of the identity provider.")
    private String entityId;

    @ApiModelProperty(required = true, value = "The single sign on endpoint (redirect binding).")
    private String singleSignOnEndpoint;

    /**
     * The only property marked optional, so it may stay null; equals and hashCode handle that
     * through Objects.
     */
    @ApiModelProperty(required = false, value = "The single logout endpoint (redirect binding).")
    private String singleLogoutEndpoint;

    /**
     * Unlike the other two lists it has no setter, so its contents can only be changed through
     * getNamedIdFormats.
     */
    @ApiModelProperty(required = true, value = "The name id formats the identity provider supports.")
    private List<String> namedIdFormats = new ArrayList<>();

    /**
     * Certificates are held as strings and are not parsed or checked by this class.
     */
    @ApiModelProperty(required = true, value = "The encoded certificates the identity provider signs with.")
    private List<String> signingCertificates = new ArrayList<>();

    @ApiModelProperty(required = true, value = "The role mappings.")
    private List<SamlRole> roles = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getSingleSignOnEndpoint() {
        return singleSignOnEndpoint;
    }

    public void setSingleSignOnEndpoint(String singleSignOnEndpoint) {
        this.singleSignOnEndpoint = singleSignOnEndpoint;
    }

    public String getSingleLogoutEndpoint() {
        return singleLogoutEndpoint;
    }

    public void setSingleLogoutEndpoint(String singleLogoutEndpoint) {
        this.singleLogoutEndpoint = singleLogoutEndpoint;
    }

    public List<String> getNamedIdFormats() {
        return namedIdFormats;
    }

    public List<String> getSigningCertificates() {
        return signingCertificates;
    }

    /**
     * Replaces the list object itself, so a list obtained earlier from getSigningCertificates no
     * longer reflects this provider.
     */
    public void setSigningCertificates(List<String> signingCertificates) {
        this.signingCertificates = signingCertificates;
    }

    public List<SamlRole> getRoles() {
        return roles;
    }

    /**
     * Same as setSigningCertificates: references to the old roles list are cut off.
     */
    public void setRoles(List<SamlRole> roles) {
        this.roles = roles;
    }

    /**
     * Lists compare in order, so the same roles listed in a different order make two providers
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SamlIdentityProvider that = (SamlIdentityProvider) o;
        return Objects.equals(id, that.id) && Objects.equals(entityId, that.entityId)
                && Objects.equals(singleSignOnEndpoint, that.singleSignOnEndpoint)
                && Objects.equals(singleLogoutEndpoint, that.singleLogoutEndpoint)
                && Objects.equals(namedIdFormats, that.namedIdFormats)
                && Objects.equals(signingCertificates, that.signingCertificates)
                && Objects.equals(roles, that.roles);
    }

    /**
     * Built from the same fields as equals; changing any list after the provider has been put in a
     * hash-based collection changes its hash and breaks lookups.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, entityId, singleSignOnEndpoint, singleLogoutEndpoint, namedIdFormats,
                signingCertificates, roles);
    }
}
