// Stand-in for the vendor library's devmgr.api.symbol.RTRAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RTRAttributes implements Serializable {
    private ParentCru parentCru;

    public ParentCru getParentCru() {
        return parentCru;
    }

    public void setParentCru(ParentCru parentCru) {
        this.parentCru = parentCru;
    }
}
