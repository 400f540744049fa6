// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveResult: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveResult implements Serializable {
    private ReturnCode returnCode;
    private RawDataRetrieveInfo info;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public RawDataRetrieveInfo getInfo() {
        return info;
    }

    public void setInfo(RawDataRetrieveInfo info) {
        this.info = info;
    }
}
