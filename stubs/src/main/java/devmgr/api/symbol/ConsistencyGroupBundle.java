// Stand-in for the vendor library's devmgr.api.symbol.ConsistencyGroupBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConsistencyGroupBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ConsistencyGroup[] consistencyGroup;

    public ConsistencyGroup[] getConsistencyGroup() {
        return consistencyGroup;
    }

    public void setConsistencyGroup(ConsistencyGroup[] consistencyGroup) {
        this.consistencyGroup = consistencyGroup;
    }
}
