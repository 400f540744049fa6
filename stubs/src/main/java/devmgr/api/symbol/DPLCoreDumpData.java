// Stand-in for the vendor library's devmgr.api.symbol.DPLCoreDumpData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DPLCoreDumpData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int dplCoreDumpTag;
    private boolean dplCoreDumpNeedsRetrieved;

    public int getDplCoreDumpTag() {
        return dplCoreDumpTag;
    }

    public void setDplCoreDumpTag(int dplCoreDumpTag) {
        this.dplCoreDumpTag = dplCoreDumpTag;
    }

    public boolean isDplCoreDumpNeedsRetrieved() {
        return dplCoreDumpNeedsRetrieved;
    }

    public void setDplCoreDumpNeedsRetrieved(boolean dplCoreDumpNeedsRetrieved) {
        this.dplCoreDumpNeedsRetrieved = dplCoreDumpNeedsRetrieved;
    }
}
