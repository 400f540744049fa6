// Stand-in for the vendor library's devmgr.api.symbol.CumulativeStatisticsListDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CumulativeStatisticsListDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private StatisticsResolutionType statisticsResolution;
    private CounterGroupType groupType;
    private CounterGroupDataLocation dataLocation;
    private ObjectReference[] objectRef;

    public StatisticsResolutionType getStatisticsResolution() {
        return statisticsResolution;
    }

    public void setStatisticsResolution(StatisticsResolutionType statisticsResolution) {
        this.statisticsResolution = statisticsResolution;
    }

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

    public ObjectReference[] getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(ObjectReference[] objectRef) {
        this.objectRef = objectRef;
    }
}
