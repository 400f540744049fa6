// Stand-in for the vendor library's devmgr.api.symbol.AutoLoadBalancingControlDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AutoLoadBalancingControlDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean enableAutoLoadBalancing;

    public boolean isEnableAutoLoadBalancing() {
        return enableAutoLoadBalancing;
    }

    public void setEnableAutoLoadBalancing(boolean enableAutoLoadBalancing) {
        this.enableAutoLoadBalancing = enableAutoLoadBalancing;
    }
}
