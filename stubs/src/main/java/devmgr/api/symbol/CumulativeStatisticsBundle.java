// Stand-in for the vendor library's devmgr.api.symbol.CumulativeStatisticsBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CumulativeStatisticsBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ObjectReference objectRef;
    private long observationTime;
    private CounterGroup[] counterGroup;

    public ObjectReference getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(ObjectReference objectRef) {
        this.objectRef = objectRef;
    }

    public long getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(long observationTime) {
        this.observationTime = observationTime;
    }

    public CounterGroup[] getCounterGroup() {
        return counterGroup;
    }

    public void setCounterGroup(CounterGroup[] counterGroup) {
        this.counterGroup = counterGroup;
    }
}
