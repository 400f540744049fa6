// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveDetails: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveDetails implements Serializable {
    private RawDataTransferType type;
    private RawDataDbmCheck dbmCheck;

    public RawDataTransferType getType() {
        return type;
    }

    public void setType(RawDataTransferType type) {
        this.type = type;
    }

    public RawDataDbmCheck getDbmCheck() {
        return dbmCheck;
    }

    public void setDbmCheck(RawDataDbmCheck dbmCheck) {
        this.dbmCheck = dbmCheck;
    }
}
