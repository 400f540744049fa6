// Stand-in for the vendor library's devmgr.api.symbol.Workload: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Workload implements Serializable {
    private String workloadRef;
    private String description;

    public String getWorkloadRef() {
        return workloadRef;
    }

    public void setWorkloadRef(String workloadRef) {
        this.workloadRef = workloadRef;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
