/*
 * Request body for one trap destination inside SnmpCommunityRequest, holding the receiver address
 * and the authentication-failure flag; it has no id, and equals and hashCode use both fields.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Payload to create a trap destination")
public class SnmpTrapDestinationRequest {
    @ApiModelProperty(value = "IPV4 or IPV6 address for this trap destination", required = true)
    private String receiverAddress = null;
    /**
     * Primitive boolean, so it is false unless set and can never be null.
     */
    @ApiModelProperty(value = "If authentication failure traps should be sent to this destination")
    private boolean sendAuthenticationFailureTraps = false;

    public String getReceiverAddress()
    {
        return this.receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress)
    {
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
        // Requires an exact class match, so subclass instances never compare equal, and list
        // comparisons in SnmpCommunityRequest.equals follow the same rule.
        if (o == null || getClass() != o.getClass()) return false;
        SnmpTrapDestinationRequest snmpTrapDestinationRequest = (SnmpTrapDestinationRequest) o;
        return Objects.equals(receiverAddress, snmpTrapDestinationRequest.receiverAddress) &&
            Objects.equals(sendAuthenticationFailureTraps, snmpTrapDestinationRequest.sendAuthenticationFailureTraps);
    }

    @Override
    public int hashCode() {
        // A null receiverAddress hashes without error because Objects.hash handles null elements.
        return Objects.hash(receiverAddress, sendAuthenticationFailureTraps);
    }
}
