// Stand-in for the vendor library's devmgr.api.symbol.InterconnectCRU: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InterconnectCRU implements Serializable {
    private static final long serialVersionUID = 1L;
    private String interconnectCRURef;

    public String getInterconnectCRURef() {
        return interconnectCRURef;
    }

    public void setInterconnectCRURef(String interconnectCRURef) {
        this.interconnectCRURef = interconnectCRURef;
    }
}
