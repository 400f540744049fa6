// Stand-in for the vendor library's devmgr.api.model.HostEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Host;
import devmgr.api.symbol.HostPort;
import devmgr.api.symbol.Initiator;

/** A host with the host ports and initiators the array holds for it. */
public class HostEx extends Host implements Named {
    private HostPort[] ports;
    private Initiator[] initiators;

    @Override
    public String getName() {
        return getLabel();
    }

    public HostPort[] getPorts() {
        return ports;
    }

    public void setPorts(HostPort[] ports) {
        this.ports = ports;
    }

    public Initiator[] getInitiators() {
        return initiators;
    }

    public void setInitiators(Initiator[] initiators) {
        this.initiators = initiators;
    }
}
