/*
 * Describes one SNMP community in responses: its id, name, permissions and trap destinations.
 * Equality and hashing use all four fields, so two instances match only when every field is equal,
 * including each list element in order.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "Response data about an SNMP community")
public class SnmpCommunity {

    @ApiModelProperty(required = true, value = "The id of the community")
    private String id;

    @ApiModelProperty(required = true, value = "The name of the community")
    private String name;

    @ApiModelProperty(required = true, value = "The permission types for this SNMP Community")
    private SnmpCommunityPermissions permissions;

    /**
     * May be null or empty; equals compares lists with List.equals, so the order of destinations
     * matters.
     */
    @ApiModelProperty(required = true, value = "The trap destinations configured on this community")
    private List<SnmpTrapDestination> trapDestinations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SnmpCommunityPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(SnmpCommunityPermissions permissions) {
        this.permissions = permissions;
    }

    public List<SnmpTrapDestination> getTrapDestinations() {
        return trapDestinations;
    }

    public void setTrapDestinations(List<SnmpTrapDestination> trapDestinations) {
        this.trapDestinations = trapDestinations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SnmpCommunity snmpCommunity = (SnmpCommunity) o;
        return Objects.equals(id, snmpCommunity.id) &&
            Objects.equals(name, snmpCommunity.name) &&
            Objects.equals(permissions, snmpCommunity.permissions) &&
            Objects.equals(trapDestinations, snmpCommunity.trapDestinations);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes;
        // Objects.hash accepts null fields.
        return Objects.hash(id, name, permissions, trapDestinations);
    }
}
