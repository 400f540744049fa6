// Stand-in for the vendor library's devmgr.api.symbol.PITRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITRefList implements Serializable {
    private String[] pitRef;

    public String[] getPitRef() {
        return pitRef;
    }

    public void setPitRef(String[] pitRef) {
        this.pitRef = pitRef;
    }
}
