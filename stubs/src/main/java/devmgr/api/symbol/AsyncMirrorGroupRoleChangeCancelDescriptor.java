// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRoleChangeCancelDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupRoleChangeCancelDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
}
