// Stand-in for the vendor library's devmgr.api.symbol.PITViewMembership: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewMembership implements Serializable {
    private PITViewType viewType;
    private String cgViewRef;

    public PITViewType getViewType() {
        return viewType;
    }

    public void setViewType(PITViewType viewType) {
        this.viewType = viewType;
    }

    public String getCgViewRef() {
        return cgViewRef;
    }

    public void setCgViewRef(String cgViewRef) {
        this.cgViewRef = cgViewRef;
    }
}
