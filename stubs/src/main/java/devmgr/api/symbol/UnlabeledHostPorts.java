// Stand-in for the vendor library's devmgr.api.symbol.UnlabeledHostPorts: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class UnlabeledHostPorts implements Serializable {

    public HostPort[] value;
}
