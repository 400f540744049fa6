/*
 * Response body for starting SAML sign-on, holding the one URL the client follows.
 */
package com.ni.eseries.aa.restapi.beans.saml;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Response holding the SAML authentication redirect")
public class SamlAuthenticationRedirectResponse {

    @ApiModelProperty(required = true, value = "The Identity Provider URL the user must be sent to")
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Equality and the hash depend only on redirectUrl, so two responses with the same URL, or
     * both with null, are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SamlAuthenticationRedirectResponse samlAuthenticationRedirectResponse = (SamlAuthenticationRedirectResponse) o;
        return Objects.equals(redirectUrl, samlAuthenticationRedirectResponse.redirectUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(redirectUrl);
    }
}
