// Stand-in for the vendor library's devmgr.api.symbol.ReturnCodeWithRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ReturnCodeWithRefList implements Serializable {
    private ReturnCode returnCode;
    private String[] refList;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public String[] getRefList() {
        return refList;
    }

    public void setRefList(String[] refList) {
        this.refList = refList;
    }
}
