// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveInfo: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveInfo implements Serializable {
    private RawDataRetrieveDetails details;

    public RawDataRetrieveDetails getDetails() {
        return details;
    }

    public void setDetails(RawDataRetrieveDetails details) {
        this.details = details;
    }
}
