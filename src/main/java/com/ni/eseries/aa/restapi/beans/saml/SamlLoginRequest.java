/*
 * Request body for starting a SAML login, holding only where to send the user afterwards. The
 * field is optional, so it may be null.
 */
package com.ni.eseries.aa.restapi.beans.saml;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Request for a SAML login")
public class SamlLoginRequest {

    @ApiModelProperty(value = "The URL to send the user to after a successful login")
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Compares by redirectUrl alone, matching hashCode below, so a request with a null URL equals
     * another request with a null URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SamlLoginRequest samlLoginRequest = (SamlLoginRequest) o;
        return Objects.equals(redirectUrl, samlLoginRequest.redirectUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(redirectUrl);
    }
}
