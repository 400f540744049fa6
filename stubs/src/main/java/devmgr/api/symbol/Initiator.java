// Stand-in for the vendor library's devmgr.api.symbol.Initiator: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Initiator implements Serializable {
    private static final long serialVersionUID = 1L;
    private String initiatorRef;
    private String label;
    private String hostRef;
    private ScsiNodeName nodeName;
    private AuthenticationBundle configuredAuthMethods;

    public String getInitiatorRef() {
        return initiatorRef;
    }

    public void setInitiatorRef(String initiatorRef) {
        this.initiatorRef = initiatorRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHostRef() {
        return hostRef;
    }

    public void setHostRef(String hostRef) {
        this.hostRef = hostRef;
    }

    public ScsiNodeName getNodeName() {
        return nodeName;
    }

    public void setNodeName(ScsiNodeName nodeName) {
        this.nodeName = nodeName;
    }

    public AuthenticationBundle getConfiguredAuthMethods() {
        return configuredAuthMethods;
    }

    public void setConfiguredAuthMethods(AuthenticationBundle configuredAuthMethods) {
        this.configuredAuthMethods = configuredAuthMethods;
    }
}
