// Stand-in for the vendor library's devmgr.api.symbol.PITViewParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewParamsUpdateDescriptor implements Serializable {
    private String viewRef;
    private String viewLabel;
    private int fullWarnThreshold;

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public String getViewLabel() {
        return viewLabel;
    }

    public void setViewLabel(String viewLabel) {
        this.viewLabel = viewLabel;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }
}
