/*
 * Response view of one SNMP trap destination: its reference id, receiver address and whether
 * authentication-failure traps go there. Unlike SnmpTrapDestinationRequest, equality includes the
 * id, so two destinations with the same address and flag but different ids are unequal.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Response data about a trap destination")
public class SnmpTrapDestination {
    /**
     * Public, unlike the other fields, so it can be read or written directly as well as through
     * getId and setId.
     */
    @ApiModelProperty(value = "The reference ID for the trap destination", required = true)
    public String id = null;
    @ApiModelProperty(value = "IPV4 or IPV6 address for this trap destination", required = true)
    private String receiverAddress = null;
    @ApiModelProperty(value = "If authentication failure traps should be sent to this destination")
    private boolean sendAuthenticationFailureTraps = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public boolean isSendAuthenticationFailureTraps() {
        return sendAuthenticationFailureTraps;
    }

    public void setSendAuthenticationFailureTraps(boolean sendAuthenticationFailureTraps) {
        this.sendAuthenticationFailureTraps = sendAuthenticationFailureTraps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SnmpTrapDestination snmpTrapDestination = (SnmpTrapDestination) o;
        // The boolean field is autoboxed for Objects.equals, which then compares the Boolean
        // values.
        return Objects.equals(id, snmpTrapDestination.id) &&
            Objects.equals(receiverAddress, snmpTrapDestination.receiverAddress) &&
            Objects.equals(sendAuthenticationFailureTraps, snmpTrapDestination.sendAuthenticationFailureTraps);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with the boolean boxed.
        return Objects.hash(id, receiverAddress, sendAuthenticationFailureTraps);
    }
}
