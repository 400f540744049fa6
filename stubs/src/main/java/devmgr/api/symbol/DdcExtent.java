// Stand-in for the vendor library's devmgr.api.symbol.DdcExtent: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DdcExtent implements Serializable {
    private static final long serialVersionUID = 1L;
}
