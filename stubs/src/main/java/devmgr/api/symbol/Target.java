// Stand-in for the vendor library's devmgr.api.symbol.Target: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Holds a target's reference, names, authentication settings and portals; the portal array is
 * returned as stored.
 */
public class Target implements Serializable {
    private String targetRef;
    private ScsiNodeName nodeName;
    private ScsiAlias alias;
    private AuthenticationBundle configuredAuthMethods;
    private TargetPortal[] portals;

    public String getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

    public ScsiNodeName getNodeName() {
        return nodeName;
    }

    public void setNodeName(ScsiNodeName nodeName) {
        this.nodeName = nodeName;
    }

    public ScsiAlias getAlias() {
        return alias;
    }

    public void setAlias(ScsiAlias alias) {
        this.alias = alias;
    }

    public AuthenticationBundle getConfiguredAuthMethods() {
        return configuredAuthMethods;
    }

    public void setConfiguredAuthMethods(AuthenticationBundle configuredAuthMethods) {
        this.configuredAuthMethods = configuredAuthMethods;
    }

    public TargetPortal[] getPortals() {
        return portals;
    }

    public void setPortals(TargetPortal[] portals) {
        this.portals = portals;
    }
}
