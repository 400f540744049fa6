/*
 * Reports which system config types the array supports, with value equality so that two reports
 * compare equal when their lists match.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel(description = "List of system configuration operations supported on this system. Note that all is never returned in the list as it is not an operation in itself but rather a collection of all supported operations.")
public class SystemConfigCapabilities {

    @ApiModelProperty(required = true, value = "The list of supported capabilities")
    private List<SystemConfigType> capabilities;

    public List<SystemConfigType> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<SystemConfigType> capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        SystemConfigCapabilities systemConfigCapabilities = (SystemConfigCapabilities) o;
        // Compares the lists with List.equals, so order matters: [pools, volumes] does not equal
        // [volumes, pools]. Two null lists are equal.
        return Objects.equals(capabilities, systemConfigCapabilities.capabilities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(capabilities);
    }
}
