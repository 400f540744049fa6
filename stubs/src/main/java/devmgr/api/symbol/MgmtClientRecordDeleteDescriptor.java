// Stand-in for the vendor library's devmgr.api.symbol.MgmtClientRecordDeleteDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MgmtClientRecordDeleteDescriptor implements Serializable {
    private MgmtClientRecordId rangeBegin;
    private MgmtClientRecordId rangeEnd;

    public MgmtClientRecordId getRangeBegin() {
        return rangeBegin;
    }

    public void setRangeBegin(MgmtClientRecordId rangeBegin) {
        this.rangeBegin = rangeBegin;
    }

    public MgmtClientRecordId getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(MgmtClientRecordId rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
