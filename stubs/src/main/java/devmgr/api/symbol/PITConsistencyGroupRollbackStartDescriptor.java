// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupRollbackStartDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupRollbackStartDescriptor implements Serializable {
    private String cgRef;
    private long pitSequenceNumber;

    public String getCgRef() {
        return cgRef;
    }

    public void setCgRef(String cgRef) {
        this.cgRef = cgRef;
    }

    public long getPitSequenceNumber() {
        return pitSequenceNumber;
    }

    public void setPitSequenceNumber(long pitSequenceNumber) {
        this.pitSequenceNumber = pitSequenceNumber;
    }
}
