/*
 * Pairs a configured domain's id with the outcome of testing it. Because results starts as a fresh
 * instance, a new response already reports every test as notRun until the caller fills in or
 * replaces the results.
 */
package com.ni.eseries.aa.restapi.beans.ldap;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Result of a test against an LDAP domain")
public class LdapDomainTestResponse implements Serializable {

    @ApiModelProperty(value = "ID of the configured domain")
    private String id;

    public LdapDomainTestResponse(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Under JavaBeans naming the accessors expose this as a property called result, even though
     * the field is called results.
     */
    @ApiModelProperty(value = "The test results for the LDAP domain")
    private LdapDomainTestResponseResults results = new LdapDomainTestResponseResults();
    public LdapDomainTestResponseResults getResult() {
        return results;
    }
    /**
     * Accepts null, which replaces the default not-run results.
     */
    public void setResult(LdapDomainTestResponseResults results) {
        this.results = results;
    }

}
