// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolPriorityUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolPriorityUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeGroupRef;
    private DiskPoolPriorityType priorityType;
    private DiskPoolOperationPriority newPriorityValue;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public DiskPoolPriorityType getPriorityType() {
        return priorityType;
    }

    public void setPriorityType(DiskPoolPriorityType priorityType) {
        this.priorityType = priorityType;
    }

    public DiskPoolOperationPriority getNewPriorityValue() {
        return newPriorityValue;
    }

    public void setNewPriorityValue(DiskPoolOperationPriority newPriorityValue) {
        this.newPriorityValue = newPriorityValue;
    }
}
