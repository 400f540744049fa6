/*
 * Reports the SNMP system identity strings together with the list of configured communities. The
 * three identity strings are optional and may be null; the communities list is the required part.
 * equals and hashCode cover all four fields, so comparing two configurations also compares every
 * community, in list order, through SnmpCommunity.equals.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Response data about the SNMP configuration")
public class SnmpConfiguration {

    @ApiModelProperty(value = "The SNMP system name")
    private String sysName;

    @ApiModelProperty(value = "The SNMP system location")
    private String sysLocation;

    @ApiModelProperty(value = "The SNMP system contact")
    private String sysContact;

    /**
     * Holds SnmpCommunity beans and starts null, unlike the request class, until it is set.
     */
    @ApiModelProperty(required = true, value = "The SNMP communities")
    private List<SnmpCommunity> communities;

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getSysLocation() {
        return sysLocation;
    }

    public void setSysLocation(String sysLocation) {
        this.sysLocation = sysLocation;
    }

    public String getSysContact() {
        return sysContact;
    }

    public void setSysContact(String sysContact) {
        this.sysContact = sysContact;
    }

    public List<SnmpCommunity> getCommunities() {
        return communities;
    }

    public void setCommunities(List<SnmpCommunity> communities) {
        this.communities = communities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SnmpConfiguration snmpConfiguration = (SnmpConfiguration) o;
        return Objects.equals(sysName, snmpConfiguration.sysName) &&
            Objects.equals(sysLocation, snmpConfiguration.sysLocation) &&
            Objects.equals(sysContact, snmpConfiguration.sysContact) &&
            Objects.equals(communities, snmpConfiguration.communities);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: any field added there belongs here too.
        return Objects.hash(sysName, sysLocation, sysContact, communities);
    }
}
