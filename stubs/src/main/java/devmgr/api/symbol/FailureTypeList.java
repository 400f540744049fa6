// Stand-in for the vendor library's devmgr.api.symbol.FailureTypeList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FailureTypeList implements Serializable {
    private static final long serialVersionUID = 1L;
    private FailureTypeEntry[] failureList;

    public FailureTypeEntry[] getFailureList() {
        return failureList;
    }

    public void setFailureList(FailureTypeEntry[] failureList) {
        this.failureList = failureList;
    }
}
