// Stand-in for the vendor library's devmgr.api.symbol.WorkloadCreationDescriptorList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class WorkloadCreationDescriptorList implements Serializable {
    private WorkloadCreationDescriptor[] descriptor;

    public WorkloadCreationDescriptor[] getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(WorkloadCreationDescriptor[] descriptor) {
        this.descriptor = descriptor;
    }
}
