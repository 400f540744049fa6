/*
 * Describes this server as a SAML service provider for one controller: the controller position and
 * the host name or address used to reach it. It is a plain bean for the REST API. Equality and
 * hashing cover both fields.
 */
package com.ni.eseries.aa.devicemgt.model.saml;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * This server as a SAML service provider, one per controller.
 */
@ApiModel(description = "SAML service provider information for one controller.")
public class SamlServiceProvider {
    /**
     * An Integer so it can be null; the 1 and 2 of the description are not enforced here.
     */
    @ApiModelProperty(required = true, value = "The controller position (1 for A, 2 for B).")
    private Integer controllerPosition;

    /**
     * Stored as given, with no check of name or address syntax.
     */
    @ApiModelProperty(required = true, value = "The DNS name or IP address used to reach the service provider.")
    private String domainName;

    public Integer getControllerPosition() {
        return controllerPosition;
    }

    public void setControllerPosition(Integer controllerPosition) {
        this.controllerPosition = controllerPosition;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SamlServiceProvider that = (SamlServiceProvider) o;
        // Two entries for the same position with different names are unequal, and nothing here
        // stops a list from holding both.
        return Objects.equals(controllerPosition, that.controllerPosition) && Objects.equals(domainName, that.domainName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(controllerPosition, domainName);
    }
}
