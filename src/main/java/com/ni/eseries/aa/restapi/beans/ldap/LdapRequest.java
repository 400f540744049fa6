/*
 * Wraps the complete list of LDAP domain configurations sent in one update call. The list is
 * stored as given: it is not copied and has no default, so an absent element leaves it null.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import devmgr.api.model.ldap.LdapDomain;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description="Request to update the LDAP configuration.")
public class LdapRequest{
    @ApiModelProperty(value="The LDAP domain configurations.", required=true)
    private List<LdapDomain> ldapDomains;

    public List<LdapDomain> getLdapDomains() {
        return ldapDomains;
    }
    public void setLdapDomains(List<LdapDomain> ldapDomains) {
        this.ldapDomains = ldapDomains;
    }
}
