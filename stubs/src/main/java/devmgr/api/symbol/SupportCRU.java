// Stand-in for the vendor library's devmgr.api.symbol.SupportCRU: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * getId returns the supportCRURef field unchanged.
 */
public class SupportCRU implements Serializable {
    private String supportCRURef;

    public String getSupportCRURef() {
        return supportCRURef;
    }

    public void setSupportCRURef(String supportCRURef) {
        this.supportCRURef = supportCRURef;
    }

    public String getId() {
        return supportCRURef;
    }
}
