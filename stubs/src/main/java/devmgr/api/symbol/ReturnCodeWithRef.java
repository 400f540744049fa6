// Stand-in for the vendor library's devmgr.api.symbol.ReturnCodeWithRef: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ReturnCodeWithRef implements Serializable {
    private ReturnCode returnCode;
    private String ref;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
