// Stand-in for the vendor library's devmgr.api.symbol.WorkloadCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class WorkloadCreationDescriptor implements Serializable {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
