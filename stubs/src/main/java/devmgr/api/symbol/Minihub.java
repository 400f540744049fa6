// Stand-in for the vendor library's devmgr.api.symbol.Minihub: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class Minihub implements Serializable {
    private String minihubRef;

    public String getMinihubRef() {
        return minihubRef;
    }

    public void setMinihubRef(String minihubRef) {
        this.minihubRef = minihubRef;
    }
}
