// Stand-in for the vendor library's devmgr.api.symbol.SasExpanderParent: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasExpanderParent implements Serializable {
    private SasExpanderParentType expanderParentType;
    private String parentEsm;
    private String parentController;

    public SasExpanderParentType getExpanderParentType() {
        return expanderParentType;
    }

    public void setExpanderParentType(SasExpanderParentType expanderParentType) {
        this.expanderParentType = expanderParentType;
    }

    public String getParentEsm() {
        return parentEsm;
    }

    public void setParentEsm(String parentEsm) {
        this.parentEsm = parentEsm;
    }

    public String getParentController() {
        return parentController;
    }

    public void setParentController(String parentController) {
        this.parentController = parentController;
    }
}
