// Stand-in for the vendor library's devmgr.api.symbol.SnapshotRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SnapshotRefList implements Serializable {
    private String[] snapshotRef;

    public String[] getSnapshotRef() {
        return snapshotRef;
    }

    public void setSnapshotRef(String[] snapshotRef) {
        this.snapshotRef = snapshotRef;
    }
}
