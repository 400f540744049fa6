// Stand-in for the vendor library's devmgr.api.symbol.WorkloadRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class WorkloadRefList implements Serializable {
    private String[] workloadRef;

    public String[] getWorkloadRef() {
        return workloadRef;
    }

    public void setWorkloadRef(String[] workloadRef) {
        this.workloadRef = workloadRef;
    }
}
