// Stand-in for the vendor library's devmgr.api.symbol.SNMPTrapDestinationAddDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPTrapDestinationAddDescriptor implements Serializable {
    private String communityRef;
    private IpVxAddress trapReceiverIpAddress;
    private boolean sendAuthenticationFailureTraps;

    public String getCommunityRef() {
        return communityRef;
    }

    public void setCommunityRef(String communityRef) {
        this.communityRef = communityRef;
    }

    public IpVxAddress getTrapReceiverIpAddress() {
        return trapReceiverIpAddress;
    }

    public void setTrapReceiverIpAddress(IpVxAddress trapReceiverIpAddress) {
        this.trapReceiverIpAddress = trapReceiverIpAddress;
    }

    public boolean isSendAuthenticationFailureTraps() {
        return sendAuthenticationFailureTraps;
    }

    public void setSendAuthenticationFailureTraps(boolean sendAuthenticationFailureTraps) {
        this.sendAuthenticationFailureTraps = sendAuthenticationFailureTraps;
    }
}
