// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveContinueDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveContinueDesc implements Serializable {
    private String controllerRef;
    private int sequenceNumber;
    private RawDataTransferType type;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public RawDataTransferType getType() {
        return type;
    }

    public void setType(RawDataTransferType type) {
        this.type = type;
    }
}
