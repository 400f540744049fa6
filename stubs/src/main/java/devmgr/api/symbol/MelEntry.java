// Stand-in for the vendor library's devmgr.api.symbol.MelEntry: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MelEntry implements Serializable {
    private long sequenceNumber;
    private long timeStamp;
    private int eventType;
    private EventPriority priority;

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public void setPriority(EventPriority priority) {
        this.priority = priority;
    }
}
