// Stand-in for the vendor library's devmgr.api.symbol.MgmtClientRecordReadResult: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MgmtClientRecordReadResult implements Serializable {
    private ReturnCode retCode;
    private MgmtClientRecord[] records;

    public ReturnCode getRetCode() {
        return retCode;
    }

    public void setRetCode(ReturnCode retCode) {
        this.retCode = retCode;
    }

    public MgmtClientRecord[] getRecords() {
        return records;
    }

    public void setRecords(MgmtClientRecord[] records) {
        this.records = records;
    }
}
