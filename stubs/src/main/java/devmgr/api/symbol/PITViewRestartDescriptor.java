// Stand-in for the vendor library's devmgr.api.symbol.PITViewRestartDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRestartDescriptor implements Serializable {
    private String viewRef;
    private String basePIT;

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public String getBasePIT() {
        return basePIT;
    }

    public void setBasePIT(String basePIT) {
        this.basePIT = basePIT;
    }
}
