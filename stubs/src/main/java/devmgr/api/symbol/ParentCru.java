// Stand-in for the vendor library's devmgr.api.symbol.ParentCru: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ParentCru implements Serializable {
    private ParentCruType type;
    private String parentSupportCru;

    public ParentCruType getType() {
        return type;
    }

    public void setType(ParentCruType type) {
        this.type = type;
    }

    public String getParentSupportCru() {
        return parentSupportCru;
    }

    public void setParentSupportCru(String parentSupportCru) {
        this.parentSupportCru = parentSupportCru;
    }
}
