// Stand-in for the vendor library's devmgr.api.symbol.DiscreteTimeSeriesBundleReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiscreteTimeSeriesBundleReturned implements Serializable {
    private static final long serialVersionUID = 1L;
}
