// Stand-in for the vendor library's devmgr.api.symbol.SAViewPasswordDigestReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAViewPasswordDigestReturned implements Serializable {
    private ReturnCode returnCode;
    private SAViewPasswordDigest viewPasswordDigest;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public SAViewPasswordDigest getViewPasswordDigest() {
        return viewPasswordDigest;
    }

    public void setViewPasswordDigest(SAViewPasswordDigest viewPasswordDigest) {
        this.viewPasswordDigest = viewPasswordDigest;
    }
}
