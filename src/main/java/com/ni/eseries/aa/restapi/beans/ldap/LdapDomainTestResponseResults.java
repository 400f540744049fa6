/*
 * Records the outcome of three LDAP checks: connection, authentication and search. Each status
 * starts as notRun, so a check that is skipped is still reported explicitly rather than as null.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import com.ni.eseries.aa.devicemgt.model.LdapDomainTestStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Result of a test against an LDAP domain")
public class LdapDomainTestResponseResults implements Serializable {

    /**
     * Stays notRun unless the tester sets it; the same default applies to the other two checks.
     */
    @ApiModelProperty(value = "Results of the connection test")
    private LdapDomainTestStatus connectionTestResult = LdapDomainTestStatus.notRun;
    public LdapDomainTestStatus getConnectionTestResult() {
        return connectionTestResult;
    }
    public void setConnectionTestResult(LdapDomainTestStatus connectionTestResult) {
        this.connectionTestResult = connectionTestResult;
    }

    /**
     * A test runner can leave this at notRun when the connection check fails and authentication is
     * never tried.
     */
    @ApiModelProperty(value = "Results of the authentication test")
    private LdapDomainTestStatus authenticationTestResult = LdapDomainTestStatus.notRun;
    public LdapDomainTestStatus getAuthenticationTestResult() {
        return authenticationTestResult;
    }
    public void setAuthenticationTestResult(LdapDomainTestStatus authenticationTestResult) {
        this.authenticationTestResult = authenticationTestResult;
    }

    /**
     * Unlike the other two statuses, this field is public, so it can be read or written directly
     * as well as through its accessors.
     */
    @ApiModelProperty(value = "Results of the search test")
    public LdapDomainTestStatus searchTestResult = LdapDomainTestStatus.notRun;
    public LdapDomainTestStatus getSearchTestResult() {
        return searchTestResult;
    }
    /**
     * Any status, including null, is stored as given.
     */
    public void setSearchTestResult(LdapDomainTestStatus searchTestResult) {
        this.searchTestResult = searchTestResult;
    }

}
