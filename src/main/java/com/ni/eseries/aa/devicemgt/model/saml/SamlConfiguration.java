/*
 * Holds the SAML on/off flag and the lists of identity providers and service providers, as a bean
 * described for the REST API by its Swagger annotations. Both lists start empty and have getters
 * but no setters, so callers change them in place. Equality and hashing are by value over all
 * three fields.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The SAML configuration: whether SAML login is on, the identity providers and this server's
 * service providers.
 */
@ApiModel(description = "SAML configuration data.")
public class SamlConfiguration {
    /**
     * A primitive, so a newly built configuration starts with SAML disabled.
     */
    @ApiModelProperty(required = true, value = "True when SAML login is enabled.")
    private boolean samlEnabled;

    @ApiModelProperty(required = true, value = "The identity providers.")
    private List<SamlIdentityProvider> identityProviders = new ArrayList<>();

    @ApiModelProperty(required = true, value = "The service providers, one per controller.")
    private List<SamlServiceProvider> serviceProviders = new ArrayList<>();

    public boolean getSamlEnabled() {
        return samlEnabled;
    }

    public void setSamlEnabled(boolean samlEnabled) {
        this.samlEnabled = samlEnabled;
    }

    /**
     * Returns the field itself rather than a copy, so adding or removing providers through it
     * changes this configuration and its hash code.
     */
    public List<SamlIdentityProvider> getIdentityProviders() {
        return identityProviders;
    }

    /**
     * Also the live list, with no setter, so deserialisation or callers can only fill it through
     * this getter.
     */
    public List<SamlServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    /**
     * Lists compare element by element in order, so the same providers in a different order make
     * two configurations unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SamlConfiguration that = (SamlConfiguration) o;
        return samlEnabled == that.samlEnabled && Objects.equals(identityProviders, that.identityProviders)
                && Objects.equals(serviceProviders, that.serviceProviders);
    }

    @Override
    public int hashCode() {
        return Objects.hash(samlEnabled, identityProviders, serviceProviders);
    }
}
