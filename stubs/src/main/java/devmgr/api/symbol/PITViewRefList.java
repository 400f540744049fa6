// Stand-in for the vendor library's devmgr.api.symbol.PITViewRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRefList implements Serializable {
    private String[] pitViewRef;

    public String[] getPitViewRef() {
        return pitViewRef;
    }

    public void setPitViewRef(String[] pitViewRef) {
        this.pitViewRef = pitViewRef;
    }
}
