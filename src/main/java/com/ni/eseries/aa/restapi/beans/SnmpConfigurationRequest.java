/*
 * Carries a full replacement SNMP configuration from the client: an optional system name, location
 * and contact, plus the communities to set. The communities list starts empty rather than null, so
 * a freshly built request reads as having no communities until it is filled. Equality and hashing
 * span all four fields, matching the response class in shape.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

@ApiModel(description = "Payload to replace the SNMP configuration")
public class SnmpConfigurationRequest {

    /**
     * Optional; a null here is stored as is, and this class applies no default.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The SNMP system name")
    private String sysName;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The SNMP system location")
    private String sysLocation;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The SNMP system contact")
    private String sysContact;

    /**
     * Initialized to an empty list so getCommunities returns a usable list on a new instance;
     * setCommunities can still store null, which equals and hashCode tolerate.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The SNMP communities to configure; these replace the current ones")
    private List<SnmpCommunityRequest> communities = new ArrayList<>();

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

    public List<SnmpCommunityRequest> getCommunities() {
        return communities;
    }

    public void setCommunities(List<SnmpCommunityRequest> communities) {
        this.communities = communities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SnmpConfigurationRequest snmpConfigurationRequest = (SnmpConfigurationRequest) o;
        // Community lists compare element by element in order, so the same communities in a
        // different order make two requests unequal.
        return Objects.equals(sysName, snmpConfigurationRequest.sysName) &&
            Objects.equals(sysLocation, snmpConfigurationRequest.sysLocation) &&
            Objects.equals(sysContact, snmpConfigurationRequest.sysContact) &&
            Objects.equals(communities, snmpConfigurationRequest.communities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sysName, sysLocation, sysContact, communities);
    }
}
