// Stand-in for the vendor library's devmgr.api.symbol.ReturnCodeWithOpaqueData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ReturnCodeWithOpaqueData implements Serializable {
    private ReturnCode returnCode;
    private String data;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
