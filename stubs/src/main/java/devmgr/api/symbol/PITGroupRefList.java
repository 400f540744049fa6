// Stand-in for the vendor library's devmgr.api.symbol.PITGroupRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupRefList implements Serializable {
    private String[] pitGroupRef;

    public String[] getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String[] pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
    }
}
