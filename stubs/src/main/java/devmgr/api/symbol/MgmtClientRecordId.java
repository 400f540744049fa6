// Stand-in for the vendor library's devmgr.api.symbol.MgmtClientRecordId: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MgmtClientRecordId implements Serializable {
    private MCR_GROUP_ID groupId;
    private int recordNum;

    public MCR_GROUP_ID getGroupId() {
        return groupId;
    }

    public void setGroupId(MCR_GROUP_ID groupId) {
        this.groupId = groupId;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }
}
