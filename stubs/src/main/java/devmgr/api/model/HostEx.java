// Stand-in for the vendor library's devmgr.api.model.HostEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Host;

public class HostEx extends Host implements Named {
    @Override
    public String getName() {
        return getLabel();
    }
}
