// Stand-in for the vendor library's devmgr.api.symbol.MgmtClientRecordWriteDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MgmtClientRecordWriteDescriptor implements Serializable {
    private MgmtClientRecord[] records;

    public MgmtClientRecord[] getRecords() {
        return records;
    }

    public void setRecords(MgmtClientRecord[] records) {
        this.records = records;
    }
}
