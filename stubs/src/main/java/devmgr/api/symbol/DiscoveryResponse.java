// Stand-in for the vendor library's devmgr.api.symbol.DiscoveryResponse: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiscoveryResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private AccessibleController[] controllers;
    private boolean responseFromAgent;

    public AccessibleController[] getControllers() {
        return controllers;
    }

    public void setControllers(AccessibleController[] controllers) {
        this.controllers = controllers;
    }

    public boolean isResponseFromAgent() {
        return responseFromAgent;
    }

    public void setResponseFromAgent(boolean responseFromAgent) {
        this.responseFromAgent = responseFromAgent;
    }
}
