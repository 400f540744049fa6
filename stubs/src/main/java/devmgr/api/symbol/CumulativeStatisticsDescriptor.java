// Stand-in for the vendor library's devmgr.api.symbol.CumulativeStatisticsDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CumulativeStatisticsDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private CounterGroupType groupType;
    private CounterGroupDataLocation dataLocation;
    private ObjectReference objectRef;

    public CounterGroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(CounterGroupType groupType) {
        this.groupType = groupType;
    }

    public CounterGroupDataLocation getDataLocation() {
        return dataLocation;
    }

    public void setDataLocation(CounterGroupDataLocation dataLocation) {
        this.dataLocation = dataLocation;
    }

    public ObjectReference getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(ObjectReference objectRef) {
        this.objectRef = objectRef;
    }
}
