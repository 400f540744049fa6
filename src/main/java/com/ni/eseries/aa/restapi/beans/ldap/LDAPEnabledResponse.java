/*
 * Reports whether LDAP is enabled, using a single flag that is set at construction.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

public class LDAPEnabledResponse implements Serializable {

    private static final long serialVersionUID = 121312L;

    @ApiModelProperty(required = true, value = "LDAP enabled")
    boolean isEnabled;

    /**
     * Kept for deserializers; the flag then stays false.
     */
    public LDAPEnabledResponse() {

    }
    public LDAPEnabledResponse(boolean isEnabled) {

        this.isEnabled = isEnabled;

    }

    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public Boolean isEnabled() {
        return isEnabled;
    }

}
