// Stand-in for the vendor library's devmgr.api.symbol.SNMPAgentBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SNMPAgentBundle implements Serializable {
    private SNMPSystemVariables systemVariables;
    private SNMPCommunity[] community;
    private SNMPTrapDestination[] trapDestination;

    public SNMPSystemVariables getSystemVariables() {
        return systemVariables;
    }

    public void setSystemVariables(SNMPSystemVariables systemVariables) {
        this.systemVariables = systemVariables;
    }

    public SNMPCommunity[] getCommunity() {
        return community;
    }

    public void setCommunity(SNMPCommunity[] community) {
        this.community = community;
    }

    public SNMPTrapDestination[] getTrapDestination() {
        return trapDestination;
    }

    public void setTrapDestination(SNMPTrapDestination[] trapDestination) {
        this.trapDestination = trapDestination;
    }
}
