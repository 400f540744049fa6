/*
 * Request body for creating an SNMP community, holding a name, a permission level and trap
 * destinations; equals and hashCode both use all three fields, so they stay consistent.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Payload to create SNMP community")
public class SnmpCommunityRequest {
    @ApiModelProperty(value = "The name of the community", required = true)
    private String name = null;
    /**
     * Defaults to readOnly, so an object built without calling setPermissions keeps readOnly; only
     * an explicit setPermissions(null) makes it null.
     */
    @ApiModelProperty(value = "The permission types for this SNMP Community")
    private SnmpCommunityPermissions permissions = SnmpCommunityPermissions.readOnly;
    @ApiModelProperty(value = "The trap destinations to configure on this community", required = true)
    private List<SnmpTrapDestinationRequest> trapDestinations = null;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SnmpCommunityPermissions getPermissions()
    {
        return permissions;
    }

    public void setPermissions(SnmpCommunityPermissions permissions) {
        this.permissions = permissions;
    }

    public List<SnmpTrapDestinationRequest> getTrapDestinations() {
        return trapDestinations;
    }

    public void setTrapDestinations(List<SnmpTrapDestinationRequest> trapDestinations) {
        this.trapDestinations = trapDestinations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        SnmpCommunityRequest snmpCommunityRequest = (SnmpCommunityRequest) o;
        // List equality is order-sensitive and compares each SnmpTrapDestinationRequest by its own
        // equals, so the same destinations in another order make the requests unequal.
        return Objects.equals(name, snmpCommunityRequest.name) &&
            Objects.equals(permissions, snmpCommunityRequest.permissions) &&
            Objects.equals(trapDestinations, snmpCommunityRequest.trapDestinations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, permissions, trapDestinations);
    }
}
