// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveStartDetails: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveStartDetails implements Serializable {
    private DbmCheckRetrieveStartDetails dbmCheck;
    private RawDataTransferType rawDataTransferType;

    public DbmCheckRetrieveStartDetails getDbmCheck() {
        return dbmCheck;
    }

    public void setDbmCheck(DbmCheckRetrieveStartDetails dbmCheck) {
        this.dbmCheck = dbmCheck;
    }

    public RawDataTransferType getRawDataTransferType() {
        return rawDataTransferType;
    }

    public void setRawDataTransferType(RawDataTransferType rawDataTransferType) {
        this.rawDataTransferType = rawDataTransferType;
    }
}
