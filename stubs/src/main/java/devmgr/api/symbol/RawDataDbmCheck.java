// Stand-in for the vendor library's devmgr.api.symbol.RawDataDbmCheck: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataDbmCheck implements Serializable {
    private DbmValidationStatus validationStatus;

    public DbmValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(DbmValidationStatus validationStatus) {
        this.validationStatus = validationStatus;
    }
}
